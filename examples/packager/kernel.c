/* A stand-in kernel executable for the kernel packager: the kernel UID between the two UID symbols
 * in one data section, and the build properties in the section the "elf" SOAR image reader reads. */
__asm__(
	".section .rodata.kernel.uid,\"a\"\n"
	".globl _java_signature_start\n"
	"_java_signature_start:\n"
	".byte 0x4b,0x55,0x49,0x44,0x00,0x01,0xfe,0xff\n"
	".globl _java_signature_end\n"
	"_java_signature_end:\n"
	".byte 0\n"
	".section .debug.soar.properties,\"\"\n"
	".ascii \"kernel.name=demo-kernel\\nkernel.version=1.2.0\\nsoar.build=example\\n\"\n"
	".text\n");

int main(void) {
	return 0;
}
