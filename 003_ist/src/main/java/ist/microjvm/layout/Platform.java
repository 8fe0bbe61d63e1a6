/*
 * Supplies the memory layout by looking up each location in the SymbolTable at the moment of the
 * call, so the class keeps no state and needs no call order. Most getters return a symbol's
 * address. Some wrap that address in a typed view such as TableView, TableRef, Handle,
 * ReferenceTable, ReferenceArea, TableArray, CodeArea, RegionPointer or StructurePointer. Others
 * return a symbol's value, or the start or end of a section. Index conversion also lives here:
 * toWordIndex multiplies by four, and the other three conversions return their input.
 */
package ist.microjvm.layout;

import LANVETO.runtime.memory.Region;
import LANVETO.runtime.memory.SymbolTable;
import LANVETO.runtime.memory.link.Linker;
import LANVETO.runtime.support.RegionPointer;

import com.fenreren.core.method.MethodPointer;
import com.fenreren.core.model.data.StructurePointer;

import ist.microjvm.MemoryLayout;
import ist.microjvm.code.CodeArea;
import ist.microjvm.reference.Handle;
import ist.microjvm.reference.ReferenceArea;
import ist.microjvm.reference.ReferenceTable;
import ist.microjvm.table.TableArray;
import ist.microjvm.table.TableRef;
import ist.microjvm.table.TableView;

/**
 * Method and field names overlap freely, as with tb() reading the field kd and mb() reading the
 * field tb. Java keeps fields and methods apart, so a bare name passed to getAddress is always a
 * field, never a call.
 */
public class Platform extends Layout
					implements MemoryLayout {

	/**
	 * Nothing to release, because no getter caches a result and each one asks SymbolTable again.
	 */
	@Override
	public void releaseResources() {
	}

	@Override
	public int ge() {
		return SymbolTable.getAddress(ef);
	}

	@Override
	public int tb() {
		return SymbolTable.getAddress(kd);
	}

	@Override
	public int lf() {
		return SymbolTable.getAddress(wg);
	}

	@Override
	public int kb() {
		return SymbolTable.getAddress(og);
	}

	@Override
	public int t() {
		return SymbolTable.getAddress(rb);
	}

	@Override
	public int oe() {
		return SymbolTable.getAddress(xg);
	}

	@Override
	public int cb() {
		return SymbolTable.getAddress(yb);
	}

	@Override
	public int mb() {
		return SymbolTable.getAddress(tb);
	}

	@Override
	public int nf() {
		return SymbolTable.getAddress(mh);
	}

	@Override
	public int gb() {
		return SymbolTable.getAddress(pd);
	}

	@Override
	public int nb() {
		return SymbolTable.getAddress(ah);
	}

	@Override
	public int fe() {
		return SymbolTable.getAddress(kf);
	}

	@Override
	public int tf() {
		return SymbolTable.getAddress(ee);
	}

	/**
	 * Uses the symbol's value rather than its address and subtracts one, so a value of 10 gives 9.
	 */
	@Override
	public int qd() {
		return SymbolTable.getValue(ad) - 1;
	}

	/**
	 * These section bounds come from getStart and getEnd on one symbol each. The reference statics
	 * below instead use the addresses of two separate start and end symbols.
	 */
	@Override
	public int getStaticsBT1Start() {
		return SymbolTable.getStart(STATICS_BT1);
	}

	@Override
	public int getStaticsBT1End() {
		return SymbolTable.getEnd(STATICS_BT1);
	}

	@Override
	public int getStaticsBT2Start() {
		return SymbolTable.getStart(STATICS_BT2);
	}

	@Override
	public int getStaticsBT2End() {
		return SymbolTable.getEnd(STATICS_BT2);
	}

	@Override
	public int getStaticsBT4Start() {
		return SymbolTable.getStart(STATICS_BT4);
	}

	@Override
	public int getStaticsBT4End() {
		return SymbolTable.getEnd(STATICS_BT4);
	}

	@Override
	public int getStaticsBT8Start() {
		return SymbolTable.getStart(STATICS_BT8);
	}

	@Override
	public int getStaticsBT8End() {
		return SymbolTable.getEnd(STATICS_BT8);
	}

	@Override
	public int getStaticsRefStart() {
		return SymbolTable.getAddress(STATICS_REF_START);
	}

	@Override
	public int getStaticsRefEnd() {
		return SymbolTable.getAddress(STATICS_REF_END);
	}

	@Override
	public int ac() {
		return SymbolTable.getAddress(ve);
	}

	/**
	 * Wraps the address in a new TableRef on every call, so two calls give distinct objects over
	 * the same address.
	 */
	@Override
	public TableRef fb() {
		return new TableRef(SymbolTable.getAddress(uc));
	}

	@Override
	public int mf() {
		return SymbolTable.getAddress(id);
	}

	@Override
	public int qc() {
		return SymbolTable.getAddress(xc);
	}

	@Override
	public int bf() {
		return SymbolTable.getAddress(sd);
	}

	@Override
	public int ae() {
		return SymbolTable.getAddress(mb);
	}

	@Override
	public int dd() {
		return SymbolTable.getAddress(zf);
	}

	@Override
	public int de() {
		return SymbolTable.getAddress(ce);
	}

	/**
	 * Handle view over the symbol's address; Handle reads its target from the first word there.
	 */
	@Override
	public Handle ec() {
		return new Handle(SymbolTable.getAddress(cc));
	}

	@Override
	public int ab() {
		return SymbolTable.getAddress(ug);
	}

	@Override
	public int x() {
		return SymbolTable.getAddress(eg);
	}

	@Override
	public int bd() {
		return SymbolTable.getAddress(le);
	}

	@Override
	public int md() {
		return SymbolTable.getAddress(sg);
	}

	/**
	 * The TableView getters ic, qb, z, ob, k, pc, be, n, ed and cc wrap an address the same way
	 * and build a fresh view each call.
	 */
	@Override
	public TableView ic() {
		return new TableView(SymbolTable.getAddress(hc));
	}

	@Override
	public int gd() {
		return SymbolTable.getAddress(fe);
	}

	@Override
	public int kf() {
		return SymbolTable.getAddress(tg);
	}

	@Override
	public int yd() {
		return SymbolTable.getAddress(qb);
	}

	@Override
	public int v() {
		return SymbolTable.getAddress(zd);
	}

	@Override
	public int xb() {
		return SymbolTable.getAddress(vf);
	}

	@Override
	public int q() {
		return SymbolTable.getAddress(cf);
	}

	@Override
	public TableView qb() {
		return new TableView(SymbolTable.getAddress(lb));
	}

	@Override
	public TableView z() {
		return new TableView(SymbolTable.getAddress(gc));
	}

	@Override
	public int nc() {
		return SymbolTable.getAddress(ih);
	}

	@Override
	public int ld() {
		return SymbolTable.getAddress(pe);
	}

	@Override
	public int jc() {
		return SymbolTable.getAddress(oe);
	}

	@Override
	public int bb() {
		return SymbolTable.getAddress(nd);
	}

	@Override
	public int hc() {
		return SymbolTable.getAddress(yg);
	}

	@Override
	public int bc() {
		return SymbolTable.getAddress(we);
	}

	@Override
	public int ye() {
		return SymbolTable.getAddress(cb);
	}

	@Override
	public int df() {
		return SymbolTable.getAddress(rc);
	}

	@Override
	public int db() {
		return SymbolTable.getAddress(kc);
	}

	@Override
	public int od() {
		return SymbolTable.getAddress(ab);
	}

	@Override
	public int sb() {
		return SymbolTable.getAddress(oc);
	}

	/**
	 * The ReferenceTable and ReferenceArea getters wrap the address the same way, so callers get a
	 * fresh view each time.
	 */
	@Override
	public ReferenceTable lb() {
		return new ReferenceTable(SymbolTable.getAddress(ke));
	}

	@Override
	public ReferenceTable gf() {
		return new ReferenceTable(SymbolTable.getAddress(bf));
	}

	@Override
	public int ud() {
		return SymbolTable.getAddress(ub);
	}

	@Override
	public int sd() {
		return SymbolTable.getAddress(md);
	}

	@Override
	public ReferenceArea hf() {
		return new ReferenceArea(SymbolTable.getAddress(pc));
	}

	@Override
	public ReferenceArea xc() {
		return new ReferenceArea(SymbolTable.getAddress(jd));
	}

	@Override
	public ReferenceArea nd() {
		return new ReferenceArea(SymbolTable.getAddress(gh));
	}

	@Override
	public int of() {
		return SymbolTable.getAddress(se);
	}

	@Override
	public int ce() {
		return SymbolTable.getAddress(ge);
	}

	@Override
	public int zb() {
		return SymbolTable.getAddress(re);
	}

	@Override
	public int je() {
		return SymbolTable.getAddress(bh);
	}

	@Override
	public TableArray vc() {
		return new TableArray(SymbolTable.getAddress(wc));
	}

	@Override
	public int ub() {
		return SymbolTable.getAddress(qc);
	}

	@Override
	public int y() {
		return SymbolTable.getAddress(td);
	}

	@Override
	public int o() {
		return SymbolTable.getAddress(y);
	}

	@Override
	public int qe() {
		return SymbolTable.getAddress(hh);
	}

	@Override
	public int jb() {
		return SymbolTable.getAddress(kb);
	}

	@Override
	public int ue() {
		return SymbolTable.getAddress(ig);
	}

	/**
	 * Reads the field sc, not this method; see the class comment.
	 */
	@Override
	public int sc() {
		return SymbolTable.getAddress(sc);
	}

	/**
	 * Returns the Region as a RegionPointer built on the symbol's address.
	 */
	@Override
	public Region eb() {
		return new RegionPointer(SymbolTable.getAddress(kh));
	}

	@Override
	public Region rd() {
		return new RegionPointer(SymbolTable.getAddress(ic));
	}

	@Override
	public int r() {
		return SymbolTable.getAddress(jh);
	}

	@Override
	public int vb() {
		return SymbolTable.getAddress(je);
	}

	@Override
	public int w() {
		return SymbolTable.getAddress(me);
	}

	@Override
	public int xd() {
		return SymbolTable.getAddress(gg);
	}

	/**
	 * Takes the value minus two, so a symbol value of 10 gives 8; zc below applies the same offset
	 * to another symbol.
	 */
	@Override
	public int rb() {
		return SymbolTable.getValue(zg) - 2;
	}

	@Override
	public int zc() {
		return SymbolTable.getValue(zb) - 2;
	}

	@Override
	public int id() {
		return SymbolTable.getAddress(vc);
	}

	@Override
	public int pf() {
		return SymbolTable.getAddress(sf);
	}

	@Override
	public int fc() {
		return SymbolTable.getAddress(of);
	}

	@Override
	public int pb() {
		return SymbolTable.getAddress(sb);
	}

	@Override
	public int ee() {
		return SymbolTable.getAddress(rf);
	}

	@Override
	public int mc() {
		return SymbolTable.getAddress(ye);
	}

	@Override
	public int zd() {
		return SymbolTable.getAddress(fg);
	}

	@Override
	public int ib() {
		return SymbolTable.getAddress(qg);
	}

	@Override
	public int hd() {
		return SymbolTable.getAddress(db);
	}

	@Override
	public int ad() {
		return SymbolTable.getAddress(ne);
	}

	@Override
	public TableView ob() {
		return new TableView(SymbolTable.getAddress(wb));
	}

	/**
	 * Returns the symbol's value with no offset, unlike qd, rb and zc.
	 */
	@Override
	public int kd() {
		return SymbolTable.getValue(ue);
	}

	@Override
	public TableView k() {
		return new TableView(SymbolTable.getAddress(od));
	}

	@Override
	public int vd() {
		return SymbolTable.getValue(ze);
	}

	@Override
	public TableView pc() {
		return new TableView(SymbolTable.getAddress(tf));
	}

	/**
	 * Refers to the field through MemoryLayout by name, as the getters from rc onward also do.
	 */
	@Override
	public Handle qf() {
		return new Handle(SymbolTable.getAddress(MemoryLayout.fh));
	}

	@Override
	public TableView be() {
		return new TableView(SymbolTable.getAddress(lg));
	}

	@Override
	public TableRef af() {
		return new TableRef(SymbolTable.getAddress(ng));
	}

	@Override
	public TableRef if_() {
		return new TableRef(SymbolTable.getAddress(cg));
	}

	@Override
	public TableRef uc() {
		return new TableRef(SymbolTable.getAddress(hb));
	}

	@Override
	public TableRef se() {
		return new TableRef(SymbolTable.getAddress(bc));
	}

	@Override
	public int cf() {
		return SymbolTable.getAddress(fb);
	}

	@Override
	public int hb() {
		return SymbolTable.getAddress(z);
	}

	@Override
	public int me() {
		return SymbolTable.getValue(ae);
	}

	@Override
	public int tc() {
		return SymbolTable.getAddress(xe);
	}

	@Override
	public int we() {
		return SymbolTable.getAddress(ib);
	}

	@Override
	public int te() {
		return SymbolTable.getAddress(kg);
	}

	@Override
	public int ke() {
		return SymbolTable.getAddress(tc);
	}

	@Override
	public int wb() {
		return SymbolTable.getAddress(ed);
	}

	@Override
	public int s() {
		return SymbolTable.getAddress(yf);
	}

	/**
	 * m and ve give the start and end of the same section. jd and u below do the same for another
	 * section, with the end listed first.
	 */
	@Override
	public int m() {
		return SymbolTable.getStart(bb);
	}

	@Override
	public int ve() {
		return SymbolTable.getEnd(bb);
	}

	@Override
	public int jd() {
		return SymbolTable.getEnd(xb);
	}

	@Override
	public int u() {
		return SymbolTable.getStart(xb);
	}

	@Override
	public int td() {
		return SymbolTable.getAddress(dg);
	}

	@Override
	public int sf() {
		return SymbolTable.getAddress(ie);
	}

	@Override
	public int p() {
		return SymbolTable.getValue(dh);
	}

	// Scales by the 4-byte word size; zero stays zero.
	@Override
	public int toWordIndex(int value) {
		// Example: 5 becomes 20. Inputs of 0x20000000 and above lose their high bits, so
		// 0x20000000 becomes Integer.MIN_VALUE. The zero test yields what the shift would anyway,
		// since 0 << 2 is 0.
		return (value == 0) ? value : (value << 2) + 0;
	}

	/**
	 * Returns its input, so it does not undo toWordIndex: toWordIndex followed by fromWordIndex
	 * turns 5 into 20. With this layout current, the readers in Header and the tables leave stored
	 * words unchanged.
	 */
	@Override
	public int fromWordIndex(int value) {
		return value;
	}

	/**
	 * Also returns its input; Pointer.readLink calls it through Layout.current.
	 */
	@Override
	public int toByteIndex(int value) {
		return value;
	}

	@Override
	public int toFieldIndex(int value) {
		return value;
	}

	@Override
	public int ff() {
		return SymbolTable.getValue(pg);
	}

	/**
	 * Wraps the address in a CodeArea; ef below does the same for another symbol.
	 */
	@Override
	public CodeArea rc() {
		return new CodeArea(SymbolTable.getAddress(MemoryLayout.ob));
	}

	@Override
	public TableView n() {
		return new TableView(SymbolTable.getAddress(MemoryLayout.lf));
	}

	@Override
	public TableView ed() {
		return new TableView(SymbolTable.getAddress(MemoryLayout.lh));
	}

	@Override
	public TableView cc() {
		return new TableView(SymbolTable.getAddress(MemoryLayout.te));
	}

	@Override
	public CodeArea ef() {
		return new CodeArea(SymbolTable.getAddress(MemoryLayout.wf));
	}

	@Override
	public Handle ie() {
		return new Handle(SymbolTable.getAddress(MemoryLayout.qe));
	}

	@Override
	public Region pd() {
		return new RegionPointer(SymbolTable.getAddress(MemoryLayout.gf));
	}

	@Override
	public Region lc() {
		return new RegionPointer(SymbolTable.getAddress(MemoryLayout.ec));
	}

	@Override
	public int ze() {
		return SymbolTable.getAddress(MemoryLayout.pf);
	}

	@Override
	public int he() {
		return SymbolTable.getAddress(MemoryLayout.hf);
	}

	@Override
	public int re() {
		return SymbolTable.getAddress(MemoryLayout.xd);
	}

	@Override
	public int rf() {
		return SymbolTable.getAddress(MemoryLayout.zc);
	}

	/**
	 * Builds a new StructurePointer over the symbol's address on each call.
	 */
	@Override
	public StructurePointer wd() {
		return new StructurePointer(SymbolTable.getAddress(MemoryLayout.fc));
	}

	/**
	 * gc and jf return symbol values, not addresses.
	 */
	@Override
	public int gc() {
		return SymbolTable.getValue(MemoryLayout.yd);
	}

	@Override
	public int jf() {
		return SymbolTable.getValue(MemoryLayout.pb);
	}

	/**
	 * Finds the symbol through Linker.findSymbol on every call by its full mangled name, which
	 * must match the linker's symbol exactly, then wraps its address in a MethodPointer.
	 */
	@Override
	public MethodPointer getKernelBindMethod() {
		return new MethodPointer(SymbolTable.getAddress(Linker.findSymbol("_java_Lej_kf_Kernel_method_bind_Ljava_lang_Object_Ljava_lang_Class_Lej_kf_Feature_Ljava_lang_Object")));
	}

}
