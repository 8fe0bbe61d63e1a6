package com.fenreren.kf.example;

import static com.fenreren.kf.example.FoWriter.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Makes the feature objects (.fo) of the examples and tests with {@link FoWriter}. A feature's header
 * (<code>_java_features_start</code>) holds the addresses of five null-terminated strings: its name, version, UID (hex
 * digits), provider and entry point class, which the kernel reads once the feature is linked.
 */
public class HelloFeature {

	/** e_machine of the SOAR MicroJVM. */
	public static final int SOAR = 0x2100;
	/** Address of a kernel function the feature calls (an absolute symbol). */
	public static final int KERNEL_API = 0x0001_2340;

	/**
	 * A feature for DynamicFeatureLoader (ABI 0), with SHT_RELA relocations.
	 * <ul>
	 * <li>.text (12 bytes): <code>main</code>; word 0 is relocated to <code>kernel_api</code>, word 4 to
	 * <code>counter</code> + 4, word 8 to <code>type_Hello</code> as an offset in the types header (type 3), so 4;</li>
	 * <li>.rodata: the features header (relocated to the strings after it), the types header at 20
	 * (<code>type_Hello</code> at 24), then the strings;</li>
	 * <li>.rodata.sig: the kernel signature, not relocated;</li>
	 * <li>.bss: 8 bytes, <code>counter</code>.</li>
	 * </ul>
	 *
	 * @param machine
	 *            e_machine.
	 * @param uid
	 *            the feature UID, in hex digits.
	 * @param kernelSignature
	 *            the bytes of <code>_java_kernel_signature_start</code> (the kernel UID it was built for), or null for
	 *            no such symbol.
	 * @return the ELF bytes.
	 */
	public static byte[] abi0(int machine, String name, String uid, byte[] kernelSignature) {
		return abi0(machine, name, "1.0.0", uid, HelloEntryPoint.class.getName(), kernelSignature);
	}

	/**
	 * The same feature with the version and the entry point class given.
	 */
	public static byte[] abi0(int machine, String name, String version, String uid, String entryPoint,
			byte[] kernelSignature) {
		FoWriter fo = new FoWriter(machine, 0);
		int text = fo.progbits(".text", SHF_ALLOC | SHF_EXECINSTR, 4, new byte[12]);
		int[] strings = new int[5];
		byte[] rodata = concat(FoWriter.le(0, 0, 0, 0, 0, 0xCAFE, 0xBEEF), strings, name, version, uid, entryPoint);
		int ro = fo.progbits(".rodata", SHF_ALLOC, 4, rodata);
		int sig = fo.progbits(".rodata.sig", SHF_ALLOC, 1, kernelSignature == null ? new byte[4] : kernelSignature);
		int bss = fo.nobits(".bss", 4, 8);

		int roSection = fo.symbol("", 0, 0, LOCAL_SECTION, ro);
		fo.symbol("_java_features_start", 0, 20, GLOBAL_OBJECT, ro);
		fo.symbol("_java_header_types_start", 20, 8, GLOBAL_OBJECT, ro);
		int type = fo.symbol("type_Hello", 24, 4, GLOBAL_OBJECT, ro);
		if (kernelSignature != null) {
			fo.symbol("_java_kernel_signature_start", 0, kernelSignature.length, GLOBAL_OBJECT, sig);
		}
		fo.symbol("main", 0, 12, GLOBAL_FUNC, text);
		int counter = fo.symbol("counter", 0, 8, GLOBAL_OBJECT, bss);
		int kernelApi = fo.symbol("kernel_api", KERNEL_API, 0, GLOBAL_FUNC, SHN_ABS);

		fo.relocation(text, SHT_RELA, 0, kernelApi, 1, 0);
		fo.relocation(text, SHT_RELA, 4, counter, 1, 4);
		fo.relocation(text, SHT_RELA, 8, type, 3, 0);
		for (int i = 0; i < strings.length; i++) {
			fo.relocation(ro, SHT_RELA, 4 * i, roSection, 1, strings[i]);
		}
		return fo.toBytes();
	}

	/**
	 * A feature for DynamicFeatureLoader2 (ABI 1), with SOAR relocations of its code only. Code (.text, zeros): the
	 * features header (relocated to the strings in the resources), word 20 relocated to the statics + 4, word 24 to the
	 * resources + 0 with addend 4 as an offset in the types header (type 3), so 4, word 28 to the resolved kernel
	 * address {@link #KERNEL_API}. Resources (.rodata): the types header, the kernel signature at 8, the strings.
	 * Statics (.bss): 8 bytes.
	 */
	public static byte[] abi1(String name, String uid, byte[] kernelSignature) {
		FoWriter fo = new FoWriter(SOAR, 1);
		byte[] head = new byte[8 + kernelSignature.length];
		System.arraycopy(FoWriter.le(0xCAFE, 0xBEEF), 0, head, 0, 8);
		System.arraycopy(kernelSignature, 0, head, 8, kernelSignature.length);
		int[] strings = new int[5];
		byte[] rodata = concat(head, strings, name, "1.0.0", uid, HelloEntryPoint.class.getName());
		int text = fo.progbits(".text", SHF_ALLOC | SHF_EXECINSTR, 4, new byte[32]);
		int ro = fo.progbits(".rodata", SHF_ALLOC, 4, rodata);
		fo.nobits(".bss", 4, 8);

		fo.symbol("_java_features_start", 0, 20, GLOBAL_OBJECT, text);
		fo.symbol("_java_header_types_start", 0, 8, GLOBAL_OBJECT, ro);
		fo.symbol("_java_kernel_signature_start", 8, kernelSignature.length, GLOBAL_OBJECT, ro);

		for (int i = 0; i < strings.length; i++) {
			fo.soarRelocation(text, 4 * i, 2, strings[i], 1, null);
		}
		fo.soarRelocation(text, 20, 3, 4, 1, null);
		fo.soarRelocation(text, 24, 2, 0, 3, 4);
		fo.soarRelocation(text, 28, 0, KERNEL_API, 1, null);
		return fo.toBytes();
	}

	/** The bytes, then the header strings; sets their offsets. */
	private static byte[] concat(byte[] bytes, int[] offsets, String name, String version, String uid,
			String entryPoint) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(bytes);
		String[] strings = { name, version, uid, "CN=Example", entryPoint };
		for (int i = 0; i < strings.length; i++) {
			offsets[i] = out.size();
			out.writeBytes(strings[i].getBytes(StandardCharsets.US_ASCII));
			out.write(0);
		}
		return out.toByteArray();
	}
}
