package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;
import com.fenreren.d.visitor.ElementVisitor;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/** Model of a VM class, read from a debug data source */
public class ClassModel implements ClassDescriptor {
    
    /** The ".java" byte suffix */
    private static final byte[] javaSuffix = { (byte)'.', (byte)'j',(byte)'a',(byte)'v',(byte)'a' };

    /** The address of this class descriptor. */
    public @Nullable Address address;

    /** Kind of the class (1: interface, 2: primitive, 3: array) */
    public byte kind;

    /** Size of an instance of this class */
    public int size;
    
    /** 
     * The name of the class.
     * The format of the name is:
     * <pre>
     * 'L' &lt;fqcn/with/slashes&gt; ';'
     * </pre>
     * for non-array classes and
     * <pre>'[' '[' ...</pre> for arrays.
     */
    public @Nullable byte[] bytes;
    
    /** True if a source file name is known */
    public boolean hasSourceFile;
    
    /** The source file name/path, if given explicitly */
    public @Nullable byte[] sourceFile;
    
    /** Address of super class descriptor */
    public @Nullable Address superAddress;
    
    /** Super class descriptor. Only valid after calling link */
    public @Nullable ClassModel superclass;
    
    /** The class modifiers */
    public int modifiers;
    
    /** The class loader entry of this class */
    public @Nullable LoaderEntry loader;
    
    /**
     * The method hash table used for looking up by code address.
     * The table is filled when the method bodies are registered.
     * It is accessed via {@link #getMethodTable()}
     */
    private final @Nullable Hashtable<Address,MethodInfo> methodsByAddress
         = new Hashtable<Address,MethodInfo>();

    /** Array of method infos */
    public @Nullable MethodInfo[] methodBodies;
    
    /** Array of method definitions */
    public @Nullable MethodDef[] methods;
    
    /** Array of instance field definitions */
    public @Nullable FieldDef[] fields;

    /** Array of static field definitions */
    public @Nullable FieldDef[] staticFields;
    
    /** Array of constant field definitions */
    public @Nullable FieldDef[] constantFields;
    
    /** Array of volatile field definitions */
    public @Nullable FieldDef[] volatileFields;
    
    /** Array of initialization field definitions */
    public @Nullable FieldDef[] initFields;
    
    /** The array of addresses of the interfaces. */
    public @Nullable Address[] interfaces;

    /**
     * The super interfaces.
     * This contains the same number of entries as {@link #interfaces},
     * every entry being resolved by {@link #link(LinkContext)}.
     */
    private @Nullable ClassDescriptor[] superInterfaces;
    
    /** The name byte arrays */
    public @Nullable byte[][] nameBytes;

    /** The descriptor byte arrays, as many as name byte arrays */
    public @Nullable byte[][] descriptorBytes;
    
    /** Instance size in bytes */
    public int instanceSize;
    
    /** Static size in bytes */
    public int staticSize;
    
    /** Number of elements in vtable */
    public int vtableSize;
    
    /** Class id */
    public int classId;
    
    /** The class init order */
    public int initOrder;
    
    /** Finalizer presence */
    public boolean hasFinalizer;

    /** The synthetic flag */
    public boolean synthetic;

    /** Attached meta-data */
    public @Nullable Object attachment;

    /** The name given at construction, "unknown" by default */
    private final String fallbackName;
    
    /** Construction */
    public ClassModel(String fallbackName) {
        this.fallbackName = fallbackName;
    }

    
    /** Construction */
    public ClassModel() {
        this("unknown");
    }

    /** @return the kind of the class */
    public byte getKind() {
        return kind;
    }

    @Override
    public int getSize() {
        return size;
    }
    
    @Override
    public boolean isArray() {
        return kind==3;
    }
    
    @Override
    public boolean isInterface() {
        return kind==1;
    }
    
    @Override
    public boolean isPrimitive() {
        return kind==2;
    }

    @Override
    public int getAddressSize() {
        // The address size is fixed at 4 bytes, matching the 4-byte Address values.
        return 4;
    }
    
    @Override
    public byte[] getBytes() {
        assert bytes!=null;
        return bytes;
    }

    /**
     * Reads the body of a class descriptor.
     * @param ds the data source
     * @param cf the class file from which to lookup the class loader
     * entry
     * @throws IOException on IO error
     * @throws DebugException on format error
     */
    public void read(DataSource ds, ClassFile cf) throws IOException, DebugException {
        this.address = (Address) ds.readValue();
        this.kind = ds.readByte();
        this.size = ds.readInt();
        this.superAddress = (Address) ds.readValue();
        int bytesLen = ds.readInt();
        // Array names are stored exactly as read, with no added prefix or suffix.
        if(kind==3) {
            bytes = new byte[bytesLen];
            ds.readFully(bytes, 0, bytesLen);
        }
        else {
            // Non-array names arrive bare and are wrapped as 'L' name ';', so "java/lang/Object"
            // (16 bytes) is stored as "Ljava/lang/Object;" (18 bytes).
            bytes = new byte[bytesLen+2];
            ds.readFully(bytes, 1, bytesLen);
            bytes[0] = 'L';
            bytes[bytesLen+1] = ';';
        }
        int arLen = ds.readInt();
        interfaces = new Address[arLen];
        // Interfaces are filled from the last slot down, so the first address in the stream lands
        // at the highest index.
        for(int i=interfaces.length-1 ; i>=0 ; i--)
            interfaces[i] = (Address) ds.readValue();
        int arrLen = ds.readInt();
        nameBytes = new byte[arrLen][];
        for(int i=0 ; i<arrLen ; i++) {
            bytesLen = ds.readInt();
            nameBytes[i] = new byte[bytesLen];
            ds.readFully(nameBytes[i], 0, bytesLen);
        }
        // There are exactly as many descriptors as names, because both loops use the same count
        // read once.
        descriptorBytes = new byte[arrLen][];
        for(int i=0 ; i<arrLen ; i++) {
            bytesLen = ds.readInt();
            descriptorBytes[i] = new byte[bytesLen];
            ds.readFully(descriptorBytes[i], 0, bytesLen);
        }
        // Only the byte value 1 means true; any other value reads as false.
        hasSourceFile = ds.readByte()==1;
        bytesLen = ds.readInt();
        // A length of zero or less reads no bytes and leaves sourceFile unset, so getSourceFile
        // derives the name from the class name.
        if(bytesLen>0) {
            sourceFile = new byte[bytesLen];
            ds.readFully(sourceFile, 0, bytesLen);
        }
        modifiers = ds.readInt();
        instanceSize= ds.readInt();
        int loaderAddr = ds.readInt();
        loader = cf.getLoader(loaderAddr);
        // The loader entry must exist for the given address, since it is used without a null
        // check.
        loader.addMethod(this);
        staticSize = ds.readInt();
        vtableSize = ds.readInt();
        classId = ds.readInt();
        initOrder = ds.readInt();
        hasFinalizer = ds.readByte()==1;
        synthetic = ds.readByte()==1;
        // readObject receives this model before its members and method bodies are read, so those
        // arrays are still unset at that point.
        attachment = ds.readObject(this);
        // Members come before method bodies in the stream; swapping these calls would misread
        // both.
        readMembers(ds);
        readMethodBodies(ds);
    }
    
    /**
     * Reads the member definitions which come after the class
     * description.
     */
    private void readMembers(DataSource ds) throws IOException {
        // The stream holds no member data for array classes, so empty arrays are set to keep the
        // getters' assertions true.
        if(kind!=3) {
            int arrLen = ds.readInt();
            MethodDef[] methods = new MethodDef[arrLen];
            for(int i=0 ; i<arrLen ; i++) {
                MethodDef mi = new MethodDef();
                mi.readBody(ds);
                mi.owner = this;
                methods[i] = mi;
            }
            this.methods = methods;
            fields = readFields(ds);
            staticFields = readFields(ds);
            constantFields = readFields(ds);
            volatileFields = readFields(ds);
            initFields = readFields(ds);
        }
        else {
            // array classes have no members
            methods = new MethodDef[0]; 
            fields = new FieldDef[0];
            staticFields = new FieldDef[0];
            constantFields = new FieldDef[0];
            volatileFields = new FieldDef[0];
            initFields = new FieldDef[0];
        }
    }
    
    /**
     * Reads the method bodies found right after a class.
     */
    private void readMethodBodies(DataSource ds) throws IOException {
        if(kind!=3) {
            int arrLen = ds.readInt();
            methodBodies = new MethodInfo[arrLen];
            for(int i=0 ; i<arrLen ; i++) {
                MethodInfo mi = new MethodInfo();
                mi.methodRef = this;
                mi.read(ds);
                // The slot must be filled through registerMethod so that the address table stays
                // in step with methodBodies.
                registerMethod(mi, i);
            }
        }
        else {
            // array classes have no method bodies
            methodBodies = new MethodInfo[0]; 
        }
    }
    
    /**
     * This method updates the {@link #methodBodies} 
     * and {@link #methodsByAddress} fields to reflect the
     * insertion of a method at the given index.
     */
    protected void registerMethod(MethodInfo method, int index) {
        assert methodBodies!=null;
        methodBodies[index] = method;
        Hashtable<Address,MethodInfo> h = getMethodTable();
        assert h!=null; // ensured by the initialization
        Address addr = method.getOwnerSlot();
        // Bodies without an owner slot are kept only in methodBodies; a later body with an equal
        // address replaces the earlier one in the table.
        if(addr!=null)
            h.put(addr, method);
    }
    
    /** Scans and returns all the field entries */
    private FieldDef[] readFields(DataSource ds) throws IOException {
        int arrLen = ds.readInt();
        FieldDef[] fields = new FieldDef[arrLen];
        // Fields are stored from the end backwards, so the first field read ends up at the last
        // index; a zero count gives an empty array.
        while(--arrLen>=0) {
            FieldDef fi = new FieldDef();
            fi.readBody(ds);
            fi.owner = this;
            fields[arrLen] = fi;
        }
        return fields;
    }
    
    /** Finds a method by id */
    public @Nullable MethodDef findMethod(int id) {
        assert methods!=null;
        // The scan runs from the end, so if two methods share an id, the one declared later wins.
        for(int i=methods.length ; --i>=0 ;)
            if(methods[i].index==id)
                return methods[i];
        return null;
    }
    
    /** Resolves a method by look-up in the ancestors */
    public @Nullable MethodDef resolveMethod(int id, ClassFile cf) {
        ClassDescriptor cd = this;
        Position caddr;
        do {
            // Ancestors that are not ClassModel instances are skipped, but the walk still goes on
            // through their super address.
            MethodDef mi = (cd instanceof ClassModel) ? ((ClassModel) cd).findMethod(id) : null;
            if(mi!=null)
                return mi;
            // no superclass: the method could not be found
            caddr = cd.getSuperAddress();
            if(caddr==null)
                break;
            // when the superclass cannot be resolved, give up
            cd = cf.lookupMethod(caddr);
        } while(cd!=null);
        return null;   
    }
    
    @Override
    public String toString() {
        // Decodes the name bytes with the platform default charset.
        return new String(bytes);
    }


    @Override
    public MemberInfo[] getMembers() {
        MemberInfo[] methods = getDeclaredMethods();
        MemberInfo[] fields = getInstanceFields();
        MemberInfo[] staticFields = getStaticFields();
        MemberInfo[] cstFields = getConstantFields();
        MemberInfo[] volFields = getVolatileFields();
        MemberInfo[] initFields = getInitFields();
        int size = methods.length + fields.length + staticFields.length
                + cstFields.length + volFields.length + initFields.length;
        MemberInfo[] members = new MemberInfo[size];
        System.arraycopy(methods, 0, members, 0, methods.length);
        // From here on, size is the running write offset; it ends equal to the total computed
        // above.
        size = methods.length; 
        System.arraycopy(fields, 0, members, size,  fields.length);
        size += fields.length; 
        System.arraycopy(staticFields, 0, members, size,  staticFields.length);
        size += staticFields.length; 
        System.arraycopy(cstFields, 0, members, size,  cstFields.length);
        size += cstFields.length; 
        System.arraycopy(volFields, 0, members, size,  volFields.length);
        size += volFields.length; 
        System.arraycopy(initFields, 0, members, size,  initFields.length);
        size += initFields.length; 
        // sort the members by attribute index
        int[] indices = new int[size];
        for(int i=0 ; i<size ; i++)
            indices[i] = members[i].attrIndex;
        // Arrays.sort on objects is stable, so members with equal attrIndex keep the concatenation
        // order: methods, instance fields, static fields, constant fields, volatile fields, then
        // init fields.
        Arrays.sort(members, new Comparator<MemberInfo>() {
            @Override
            public int compare(@Nullable MemberInfo left, @Nullable MemberInfo right) {
                assert left!=null && right!=null;
                return left.attrIndex - right.attrIndex;
            }
            
        });
        return members;
    }


    /** Accepts a visitor */
    public void accept(ElementVisitor visitor) {
        visitor.visitMethod(this);
    }


    /** Finds a method body by its address */
    public MethodInfo findMethodBody(Address addr) {
        Hashtable<Address, MethodInfo> t = getMethodTable();
        assert t!=null; // ensured by field initialization
        return t.get(addr);
    }

    /**
     * Resolves the superclass and the super interfaces.
     * @param context the parsing context providing access to
     * the parser
     */
    public void link(LinkContext context) {
        // With no super address the superclass stays null; the looked-up descriptor must be a
        // ClassModel or the cast fails.
        if(superAddress!=null) 
            superclass = (ClassModel) 
                    ((ClassFile) context).lookupMethod(superAddress);
        assert interfaces!=null;
        // Entries line up by index with interfaces; getInterfaces asserts that link has run.
        superInterfaces = new ClassDescriptor[interfaces.length];
        for(int i=interfaces.length-1 ; i>=0 ; i--)
            superInterfaces[i] =
                ((ClassFile) context).lookupMethod(interfaces[i]);
    }


    @Override
    public boolean isSuperclassOf(ClassDescriptor target) {
        ClassDescriptor cd = target;
        // The walk follows the target's chain, not this one's, and includes the target itself; it
        // needs link to have set the superclasses.
        while(cd!=null) {
            if(cd==this)
                return true;
            cd = cd.getSuperclass();
        }
        return false;
    }

    /** @return the address id */
    public int getAddressId() {
        return getAddress().getIndex();
    }

    @Override
    public byte[] getSourceFile() {
        // When no source file is flagged, an empty array is returned even if an explicit name was
        // read.
        if(!hasSourceFile)
            return new byte[0];
        else if(this.sourceFile!=null)
            return this.sourceFile;
        byte[] bytes = this.bytes;
        assert bytes!=null;
        // The name runs from after the last '/' and drops the trailing ';': "Ljava/lang/Object;"
        // gives start 11 and length 6, so the result is "Object.java". With no '/', start is 1 so
        // the leading 'L' is dropped.
        int start = Math.max(indexOf(bytes, (byte)'/'), 0)+1;
        int length = bytes.length-start-1;
        int javaSuffixLength = javaSuffix.length;
        byte[] sourceFile = new byte[length+javaSuffixLength];
        System.arraycopy(bytes, start, sourceFile, 0, length);
        System.arraycopy(javaSuffix, 0, sourceFile, length, javaSuffixLength);
        return sourceFile;
    }
    
    
    /** Returns the last index of the value in the array, -1 if absent */
    private static int indexOf(byte[] array, byte value) {
        // The search goes from the end, so this returns the last occurrence.
        for(int i=array.length ; --i>=0 ; ) 
            if(array[i]==value) 
                return i;
        return -1;
    }


    @Override
    public @Nullable ClassDescriptor getSuperclass() {
        return superclass;
    }


    @Override
    public @Nullable Position getSuperAddress() {
        return superAddress;
    }


    @Override
    public Position getAddress() {
        assert address!=null;
        return address;
    }


    @Override
    public FieldDef[] getInstanceFields() {
        assert fields!=null;
        return fields;
    }


    @Override
    public FieldDef[] getStaticFields() {
        assert staticFields!=null;
        return staticFields;
    }


    @Override
    public FieldDef[] getConstantFields() {
        assert constantFields!=null;
        return constantFields;
    }


    @Override
    public FieldDef[] getVolatileFields() {
        assert volatileFields!=null;
        return volatileFields;
    }


    @Override
    public FieldDef[] getInitFields() {
        assert initFields!=null;
        return initFields;
    }


    @Override
    public String getName() {
        return new String(bytes);
    }


    @Override
    public int getModifiers() {
        return modifiers;
    }


    @Override
    public MethodInfo[] getMethodBodies() {
        assert methodBodies!=null;
        return methodBodies;
    }


    @Override
    public MethodDef[] getDeclaredMethods() {
        assert methods!=null;
        return methods;
    }


    @Override
    public ClassDescriptor[] getInterfaces() {
        assert superInterfaces!=null;
        return superInterfaces;
    }
    
    @Override
    public InterfaceHolder getInterfaceHolder() {
        assert loader!=null;
        return loader;
    }

    @Override
    public boolean isSynthetic() {
        return synthetic;
    }
    
    /**
     * Returns the fallbackName.
     * @return the fallbackName
     * */
    public String getFallbackName() {
        return fallbackName;
    }
    
    /**
     * Returns {@link #methodsByAddress}.
     * @return {@link #methodsByAddress}
     */
    public Hashtable<Address,MethodInfo> getMethodTable() {
        assert methodsByAddress!=null;
        return methodsByAddress;
    }

    /**
     * Returns {@link #interfaces}.
     * @return {@link #interfaces}
     */
    public Position[] getInterfaceAddresses() {
        assert interfaces!=null;
        return interfaces;
    }
    
    /**
     * Returns {@link #nameBytes}.
     * @return {@link #nameBytes}
     */
    public byte[][] getConstantPool() {
        assert nameBytes!=null;
        return nameBytes;
    }

    /**
     * Returns {@link #descriptorBytes}.
     * @return {@link #descriptorBytes}
     */
    public byte[][] getDescriptors() {
        assert descriptorBytes!=null;
        return descriptorBytes;
    }
}
