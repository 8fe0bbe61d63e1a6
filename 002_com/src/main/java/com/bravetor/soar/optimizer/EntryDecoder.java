/*
 * Reads the program header that follows the base preamble and hands it to the ProgramInfo output.
 * The reads follow the input layout: processor name, application name, an int of flags, an
 * unsigned-byte command count, that many command headers, then the highest address. All values go
 * to configure in one call.
 */
package com.bravetor.soar.optimizer;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.optimizer.codec.ByteReader;
import com.bravetor.soar.optimizer.layout.ProgramInfo;

/**
 * Loader that also reads the program information from the preamble.
 */
public class EntryDecoder extends SelectorLoader {

    /**
     * Creates the loader.
     */
    public EntryDecoder(BaseOptimizer dispatcher, String filename, ElfModule elfFile) {
        super(dispatcher, filename, elfFile);
    }

    @Override
    protected ProgramInfo getOutput() {
        // The cast expects the base output to be a ProgramInfo and throws ClassCastException
        // otherwise.
        return (ProgramInfo) super.getOutput();
    }

    @Override
    protected void readPreamble(ByteReader input) {
        super.readPreamble(input);
        ProgramInfo appInfo = this.getOutput();
        String processorName = this.readString(input);
        String applicationName = this.readString(input);
        int flags = input.readInt();
        // One unsigned byte, so 0 to 255 commands; zero gives an empty array.
        int numCommands = input.readUnsignedByte();
        Command[] commands = new Command[numCommands];
        for (int commandNumber = 0; commandNumber < numCommands; ++commandNumber) {
            commands[commandNumber] = this.readCommonHeader(input);
        }
        int highestAddress = input.readInt();
        appInfo.configure(processorName, applicationName, flags, commands, highestAddress);
    }

}
