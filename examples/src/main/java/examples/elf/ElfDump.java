package examples.elf;

import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elf.ElfException;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.elfmodel.ElfDumper;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.product.error.ErrorCollector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Start of the ELF library (002_com): reads the ELF file named on the command line into a tree and
 * prints ElfDumper's dump of it.
 */
public class ElfDump {

	public static void main(String[] args) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(args[0]));
		ElfModule file;
		try {
			file = new ElfReader(new ByteSymbolTable()).loadImage(args[0], bytes);
		} catch (ElfException e) {
			ErrorCollector errors = new ErrorCollector();
			errors.add(args[0], e);
			errors.printAll();
			System.exit(1);
			return;
		}
		ElfDumper dumper = new ElfDumper();
		file.accept(dumper);
		System.out.print(dumper);
	}
}
