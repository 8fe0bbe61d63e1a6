/*
 * An ELF writer diagnostic. Each with method sets kind to the index of its template in
 * ErrorMessages.MESSAGES, supplies as many arguments as that template has markers, and returns
 * this so that calls can be chained. getStart and getEnd report UNDEFINED, so no source position
 * is given.
 */
package com.fenreren.elf.writer.errors;

import com.fenreren.product.error.ReportableError;

public class ElfError extends ReportableError implements ErrorCodes {
    public boolean strict;

    @Override
    public int getStart() {
        return UNDEFINED;
    }

    @Override
    public int getEnd() {
        return UNDEFINED;
    }

    @Override
    public String[] messageTemplates() {
        return ErrorMessages.MESSAGES;
    }

    /**
     * The strict flag turns an error into a warning, and the two answers are always opposite.
     */
    @Override
    public boolean isError() {
        return !strict;
    }

    @Override
    public boolean isWarning() {
        return strict;
    }

    @Override
    public String getCategory() {
        return "ELF BINARY";
    }

    public ElfError withStrictChars(char[] chars) {
        // Only this builder sets strict. The other builders leave it as it is, so a reused
        // instance stays a warning.
        this.strict = true;
        this.kind = ZERO;
        this.arguments = new String[] {new String(chars)};
        return this;
    }



    public ElfError withChars(char[] chars) {
        this.kind = ONE;
        this.arguments = new String[] {new String(chars)};
        return this;
    }

    public ElfError withValue(String fieldName, long value) {
        this.kind = TWO;
        this.arguments = new String[] {fieldName, Long.toString(value)};
        return this;
    }

    public ElfError withNumber(int number) {
        this.kind = THREE;
        this.arguments = new String[] {Integer.toString(number)};
        return this;
    }

}
