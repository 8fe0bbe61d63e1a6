/*
 * Static lookups that translate debugger wire codes: error codes and type tags to names, tags to
 * VALUE_KIND numbers and back, and tags or kinds to value widths in bytes. The tag-keyed methods
 * switch on JdwpTags constants and the kind-keyed ones on VALUE_KIND_n, so tagSize and
 * tagForSignature bridge the two numbering schemes. No state is kept; every method is a plain
 * switch, and three of them throw RuntimeException for inputs they do not list.
 */
package com.fenreren.debug.jdwp;

/**
 * Implementing ErrorCodes lets errorName use the ERROR_ constants unqualified and makes them
 * reachable through this class; the private constructor leaves only static use.
 */
public class JdwpConstants implements ErrorCodes {
  
  /**
   * Kind 1
   */
  public static final int VALUE_KIND_1 = 1;
  
  /**
   * Kind 2
   */
  public static final int VALUE_KIND_2 = 2;
  
  /**
   * Kind 3
   */
  public static final int VALUE_KIND_3 = 3;
  
  /**
   * Kind 4
   */
  public static final int VALUE_KIND_4 = 4;
  
  /**
   * Kind 5
   */
  public static final int VALUE_KIND_5 = 5;
  
  /**
   * Kind 6
   */
  public static final int VALUE_KIND_6 = 6;
  
  /**
   * Kind 7
   */
  public static final int VALUE_KIND_7 = 7;
  
  /**
   * Kind 8
   */
  public static final int VALUE_KIND_8 = 8;
  
  /**
   * Kind 9
   */
  public static final int VALUE_KIND_9 = 9;
  
  /**
   * Kind 10
   */
  public static final int VALUE_KIND_10 = 10;
  
  /**
   * Kind 11
   */
  public static final int VALUE_KIND_11 = 11;
  
  /**
   * Kind 12
   */
  public static final int VALUE_KIND_12 = 12;
  
  /**
   * Constructor
   */
  private JdwpConstants() {
  }
  
  /**
   * Method to get error names
   * 
   * @param errorCode
   * @return name of an error
   */
  static public String errorName(int errorCode) {
    // Every ErrorCodes value except ERROR_ID_103 has its own case; the constants must stay
    // distinct, since two equal case labels would not compile.
    switch (errorCode) {
    case ERROR_ABSENT_INFORMATION:
      return "ABSENT_INFORMATION";
    case ERROR_ACCESS_DENIED:
      return "ACCESS_DENIED";
    case ERROR_ADD_METHOD_NOT_IMPLEMENTED:
      return "ADD_METHOR_NOT_IMPLEMENTED";
    case ERROR_ALREADY_INVOKING:
      return "ALREADY_INVOKING";
    case ERROR_CIRCULAR_CLASS_DEFINITION:
      return "CIRCULAR_CLASS_DEFINITION";
    case ERROR_CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED:
      return "CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED";
    case ERROR_CLASS_NOT_PREPARED:
      return "CLASS_NOT_PREPARED";
    case ERROR_DUPLICATE:
      return "DUPLICATE";
    case ERROR_DELETE_METHOD_NOT_IMPLEMENTED:
      return "DELETE_METHOD_NOT_IMPLEMENTED";
    case ERROR_FAILS_VERIFICATION:
      return "FAILS_VERIFICATION";
    case ERROR_HIERARCHY_CHANGE_NOT_IMPLEMENTED:
      return "HIERARCHY_CHANGE_NOT_IMPLEMENTED";
    case ERROR_INTERNAL:
      return "INTERNAL";
    case ERROR_INTERRUPT:
      return "INTERRUPT";
    case ERROR_INVALID_ARRAY:
      return "INVALID_ARRAY";
    case ERROR_INVALID_CLASS:
      return "INVALID_CLASS";
    case ERROR_INVALID_CLASS_FORMAT:
      return "INVALID_CLASS_FORMAT";
    case ERROR_INVALID_CLASS_LOADER:
      return "INVALID_CLASS_LOADER";
    case ERROR_INVALID_COUNT:
      return "INVALID_COUNT";
    case ERROR_INVALID_EVENT_TYPE:
      return "INVALID_EVENT_TYPE";
    case ERROR_INVALID_FIELDID:
      return "INVALID_FIELDID";
    case ERROR_INVALID_FRAMEID:
      return "INVALID_FRAMEID";
    case ERROR_INVALID_INDEX:
      return "INVALID_INDEX";
    case ERROR_INVALID_LENGTH:
      return "INVALID_LENGTH";
    case ERROR_INVALID_LOCATION:
      return "INVALID_LOCATION";
    case ERROR_INVALID_METHOD_ID:
      return "INVALID_METHOD_ID";
    case ERROR_INVALID_MONITOR:
      return "INVALID_MONITOR";
    case ERROR_INVALID_OBJECT:
      return "INVALID_OBJECT";
    case ERROR_INVALID_PRIORITY:
      return "INVALID_PRIORITY";
    case ERROR_INVALID_SLOT:
      return "INVALID_SLOT";
    case ERROR_INVALID_STRING:
      return "INVALID_STRING";
    case ERROR_INVALID_TAG:
      return "INVALID_TAG";
    case ERROR_INVALID_THREAD:
      return "INVALID_THREAD";
    case ERROR_INVALID_THREAD_GROUP:
      return "INVALID_THREAD_GROUP";
    case ERROR_INVALID_TYPESTATE:
      return "INVALID_TYPESTATE";
    case ERROR_METHOD_MODIFIERS_CHANGE_NOT_IMPLEMENTED:
      return "METHOD_MOFIDIERS_CHANGE_NOT_IMPLEMENTED";
    case ERROR_NATIVE_METHOD:
      return "NATIVE_METHOD";
    case ERROR_NONE:
      return "NONE";
    case ERROR_NOT_CURRENT_FRAMES:
      return "NOT_CURRENT_FRAMES";
    case ERROR_NOT_FOUND:
      return "NOT_FOUND";
    case ERROR_NOT_IMPLEMENTED:
      return "NOT_IMPLEMENTED";
    case ERROR_NOT_MONITOR_OWNER:
      return "NOT_MONITOR_OWNER";
    case ERROR_NO_MORE_FRAMES:
      return "NO_MORE_FRAMES";
    case ERROR_NULL_POINTER:
      return "NULL_POINTER";
    case ERROR_OPAQUE_FRAME:
      return "OPAQUE_FRAME";
    case ERROR_OUT_OF_MEMORY:
      return "OUT_OF_MEMORY";
    case ERROR_SCHEMA_CHANGE_NOT_IMPLEMENTED:
      return "SCHEMA_CHANGE_NOT_IMPLEMENTED";
    case ERROR_THREAD_NOT_SUSPENDED:
      return "THREAD_NOT_SUSPENDED";
    case ERROR_THREAD_SUSPENDED:
      return "THREAD_SUSPENDED";
    case ERROR_TRANSPORT_INIT:
      return "TRANSPORT_INIT";
    case ERROR_TRANSPORT_LOAD:
      return "TRANSPORT_LOAD";
    case ERROR_TYPE_MISMATCH:
      return "TYPE_MISMATCH";
    case ERROR_UNATTACHED_THREAD:
      return "UNATTACHED_THREAD";
    case ERROR_UNSUPPORTED_VERSION:
      return "UNSUPPORTED_VERSION";
    case ERROR_NAMES_DONT_MATCH:
      return "NAMES_DONT_MATCH";
    case ERROR_VM_DEAD:
      return "VM_DEAD";
    }
    // Any code without a case, including 103 and negative values, ends here instead of throwing,
    // so callers always get a non-null string.
    return "UNKNOWN_ERROR_ID(!!!)";
  }
  
  /**
   * Returns the name from a jdwp tag
   * 
   * @param tag
   * @return name
   */
  static public String tagName(int tag) {
    // Lists the same fifteen tags as signatureWidth minus VOID_TAG, so tagName(86) yields
    // UNKNOWN_TAG; unlike signatureWidth it never throws.
    switch (tag) {
    case JdwpTags.ARRAY_TAG:
      return "ARRAY";
    case JdwpTags.BYTE_TAG:
      return "BYTE";
    case JdwpTags.CHAR_TAG:
      return "CHAR";
    case JdwpTags.OBJECT_TAG:
      return "OBJECT";
    case JdwpTags.FLOAT_TAG:
      return "FLOAT";
    case JdwpTags.DOUBLE_TAG:
      return "DOUBLE";
    case JdwpTags.INT_TAG:
      return "INT";
    case JdwpTags.LONG_TAG:
      return "LONG";
    case JdwpTags.SHORT_TAG:
      return "SHORT";
    case JdwpTags.BOOLEAN_TAG:
      return "BOOLEAN";
    case JdwpTags.STRING_TAG:
      return "STRING";
    case JdwpTags.THREAD_TAG:
      return "THREAD";
    case JdwpTags.THREAD_GROUP_TAG:
      return "THREAD_GROUP";
    case JdwpTags.CLASS_LOADER_TAG:
      return "CLASS_LOADER";
    case JdwpTags.CLASS_OBJECT_TAG:
      return "CLASS_OBJECT";
    default:
      return "UNKNOWN_TAG";
    }
  }
  
  /**
   * Returns the value kind of a jdwp tag
   * 
   * @param tag
   * @return kind
   */
  public static int tagSize(int tag) {
    // Maps a tag to its VALUE_KIND number: reference tags share kind 3, each primitive gets its
    // own kind from 4 to 11, and anything else, VOID_TAG included, becomes 12. Passing the result
    // to tagKindSize gives signatureWidth's answer for every tag signatureWidth accepts, e.g.
    // LONG_TAG 74 gives kind 11 and then 8 bytes, VOID_TAG 86 gives 12 and then 0.
    switch (tag) {
    case JdwpTags.ARRAY_TAG:
    case JdwpTags.CLASS_LOADER_TAG:
    case JdwpTags.THREAD_GROUP_TAG:
    case JdwpTags.THREAD_TAG:
    case JdwpTags.CLASS_OBJECT_TAG:
    case JdwpTags.OBJECT_TAG:
    case JdwpTags.STRING_TAG:
      // Seven tags collapse into one kind here, so tagForSignature(tagSize(STRING_TAG)) returns
      // OBJECT_TAG rather than STRING_TAG.
      return 3;
    case JdwpTags.BOOLEAN_TAG:
      return 4;
    case JdwpTags.CHAR_TAG:
      return 5;
    case JdwpTags.DOUBLE_TAG:
      return 7;
    case JdwpTags.FLOAT_TAG:
      return 6;
    case JdwpTags.BYTE_TAG:
      return 8;
    case JdwpTags.INT_TAG:
      return 10;
    case JdwpTags.SHORT_TAG:
      return 9;
    case JdwpTags.LONG_TAG:
      return 11;
    default:
      // An unknown tag such as 0 also lands on 12, so tagKindSize then reports 0 bytes where
      // signatureWidth(0) would throw.
      return 12;
    }
  }
  
  /**
   * Returns the value width in bytes of a tag
   * 
   * @param i the tag
   * @return width
   */
  public static int signatureWidth(int i) {
    // Byte width of a tag's value: references, float and int take 4; boolean and byte 1; char and
    // short 2; long and double 8; void 0.
    switch (i) {
    case JdwpTags.ARRAY_TAG:
    case JdwpTags.CLASS_LOADER_TAG:
    case JdwpTags.THREAD_GROUP_TAG:
    case JdwpTags.THREAD_TAG:
    case JdwpTags.CLASS_OBJECT_TAG:
    case JdwpTags.OBJECT_TAG:
    case JdwpTags.STRING_TAG:
      return 4;
      
    case JdwpTags.BOOLEAN_TAG:
    case JdwpTags.BYTE_TAG:
      return 1;
    
    case JdwpTags.DOUBLE_TAG:
    case JdwpTags.LONG_TAG:
      return 8;
      
    case JdwpTags.CHAR_TAG:
    case JdwpTags.SHORT_TAG:
      return 2;
      
    case JdwpTags.FLOAT_TAG:
    case JdwpTags.INT_TAG:
      return 4;
      
    case JdwpTags.VOID_TAG:
      return 0;
      
    default:
      // Unknown tags, UNKNOWN_TAG_ZERO and UNKNOWN_TAG_ONE among them, throw with the tag's
      // decimal value as the message, e.g. "0".
      throw new RuntimeException(new Integer(i).toString());
    }
  }
  
  /**
   * Returns the size from a kind
   * 
   * @param tagKind
   * @return size
   */
  public static int tagKindSize(int tagKind) {
    // Kind-keyed counterpart of signatureWidth; VALUE_KIND_1, VALUE_KIND_2 and any value outside 1
    // to 12 have no case and reach the throw below.
    switch (tagKind) {
    case VALUE_KIND_3:
      return 4;
      
    case VALUE_KIND_8:
    case VALUE_KIND_4:
      return 1;
      
    case VALUE_KIND_5:
    case VALUE_KIND_9:
      return 2;
      
    case VALUE_KIND_6:
    case VALUE_KIND_10:
      return 4;
    
    case VALUE_KIND_7:
    case VALUE_KIND_11:
      return 8;
      
    case VALUE_KIND_12:
      return 0;
      
    default:
      throw new RuntimeException(new Integer(tagKind).toString());
    }
  }
  
  /**
   * Returns the jdwp tag of a value kind
   * 
   * @param tagKind
   * @return tag
   */
  public static int tagForSignature(int tagKind) {
    // Inverse of tagSize for kinds 3 to 12; kind 3 yields OBJECT_TAG whatever reference tag
    // produced it, and kind 12 yields VOID_TAG, which tagName does not recognise.
    switch (tagKind) {
    case VALUE_KIND_3: // object
      return JdwpTags.OBJECT_TAG;
      
    case VALUE_KIND_4: // boolean
      return JdwpTags.BOOLEAN_TAG;
      
    case VALUE_KIND_5: // char
      return JdwpTags.CHAR_TAG;
      
    case VALUE_KIND_6: // float
      return JdwpTags.FLOAT_TAG;
      
    case VALUE_KIND_7: // double
      return JdwpTags.DOUBLE_TAG;
      
    case VALUE_KIND_8: // byte
      return JdwpTags.BYTE_TAG;
    
    case VALUE_KIND_9: // short
      return JdwpTags.SHORT_TAG;
      
    case VALUE_KIND_10: // int
      return JdwpTags.INT_TAG;
      
    case VALUE_KIND_11: // long
      return JdwpTags.LONG_TAG;
      
    case VALUE_KIND_12: // void
      return JdwpTags.VOID_TAG;
      
    default:
      // Kinds 1 and 2 and out-of-range values throw here with the kind as the message.
      throw new RuntimeException(new Integer(tagKind).toString());
    }
  }
  
  /**
   * True if tag has references, false otherwise
   * 
   * @param tag
   * @return true or false
   */
  public static boolean isReferenceTag(int tag) {
    // True for exactly the seven tags that tagSize maps to kind 3; the listed primitive cases
    // share the default, so VOID_TAG and unknown tags also return false without throwing.
    switch (tag) {
    case JdwpTags.ARRAY_TAG:
    case JdwpTags.CLASS_LOADER_TAG:
    case JdwpTags.THREAD_GROUP_TAG:
    case JdwpTags.THREAD_TAG:
    case JdwpTags.CLASS_OBJECT_TAG:
    case JdwpTags.OBJECT_TAG:
    case JdwpTags.STRING_TAG:
      return true;
    
    case JdwpTags.BOOLEAN_TAG:
    case JdwpTags.BYTE_TAG:
    case JdwpTags.DOUBLE_TAG:
    case JdwpTags.LONG_TAG:
    case JdwpTags.CHAR_TAG:
    case JdwpTags.SHORT_TAG:
    case JdwpTags.FLOAT_TAG:
    case JdwpTags.INT_TAG:
    default:
      return false;
    }
  }
}
