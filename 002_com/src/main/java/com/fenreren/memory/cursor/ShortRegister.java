/*
 * Treats two 16-bit char slots, "low" at offset 0 and "high" at offset 2, as registers that are
 * updated in place. Each compound operation reads its slot, applies one Java operator in int
 * arithmetic, narrows the result back to char and writes it, returning what writeChar returns. The
 * increment and decrement methods follow Java pre and post semantics, and the post forms return
 * the value read before the write. The Low and High families differ only in the offset they touch.
 */
package com.fenreren.memory.cursor;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class ShortRegister extends Address {
   public static final int LOW_INDEX = 0;
   public static final int HIGH_INDEX = 2;
   public static final int CHAR_FIELD = 4;

   public ShortRegister(char offset) {
      super(offset);
   }

   public ShortRegister(int address) {
      super(address);
   }

   public ShortRegister(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public ShortRegister(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   /**
    * Overwrites both slots without reading them, so their earlier contents never matter.
    */
   public static void setPair(ShortRegister s, char a, char b) {
      s.writeChar(0, a);
      s.writeChar(2, b);
   }

   /**
    * Only the low 16 bits of mask can survive the char cast; for example, value 0x00FF with mask
    * 0x1F0F stores 0x000F.
    */
   public char andLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value & mask);
      return this.writeChar(0, value);
   }

   public char xorLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value ^ mask);
      return this.writeChar(0, value);
   }

   public char orLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value | mask);
      return this.writeChar(0, value);
   }

   /**
    * The char widens to a non-negative int first, so no sign bits are shifted in, and Java takes
    * the distance modulo 32.
    */
   public char ushrLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value >>> mask);
      return this.writeChar(0, value);
   }

   /**
    * Bits pushed past bit 15 are dropped by the cast; for example, 0x8001 shifted left by 1 gives
    * 0x10002, which stores 0x0002.
    */
   public char shlLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value << mask);
      return this.writeChar(0, value);
   }

   /**
    * A char always widens to a non-negative int, so >> gives exactly the same result as ushrLow's
    * >>>.
    */
   public char shrLow(int mask) {
      char value = this.readChar(0);
      value = (char)(value >> mask);
      return this.writeChar(0, value);
   }

   /**
    * When other is 0, the % throws ArithmeticException before anything is written, so the slot is
    * left unchanged.
    */
   public char remLow(char other) {
      char value = this.readChar(0);
      value = (char)(value % other);
      return this.writeChar(0, value);
   }

   /**
    * Sums wrap modulo 65536; for example, 0xFFFF + 2 stores 0x0001.
    */
   public char addLow(char other) {
      char value = this.readChar(0);
      value = (char)(value + other);
      return this.writeChar(0, value);
   }

   /**
    * Underflow wraps as well, so 1 - 3 stores 0xFFFE.
    */
   public char subLow(char other) {
      char value = this.readChar(0);
      value = (char)(value - other);
      return this.writeChar(0, value);
   }

   /**
    * Only the low 16 bits of the product are kept, so 0x0100 * 0x0100 = 0x10000 stores 0.
    */
   public char mulLow(char other) {
      char value = this.readChar(0);
      value = (char)(value * other);
      return this.writeChar(0, value);
   }

   /**
    * Integer division truncates, and a divisor of 0 throws ArithmeticException with no write.
    */
   public char divLow(char other) {
      char value = this.readChar(0);
      value = (char)(value / other);
      return this.writeChar(0, value);
   }

   /**
    * Works like andLow on the char at offset 2. Every High method mirrors its Low counterpart this
    * way, including the wrapping, the masking of shifts and the divide-by-zero throw.
    */
   public char andHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value & mask);
      return this.writeChar(2, value);
   }

   public char xorHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value ^ mask);
      return this.writeChar(2, value);
   }

   public char orHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value | mask);
      return this.writeChar(2, value);
   }

   public char ushrHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value >>> mask);
      return this.writeChar(2, value);
   }

   public char shlHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value << mask);
      return this.writeChar(2, value);
   }

   public char shrHigh(int mask) {
      char value = this.readChar(2);
      value = (char)(value >> mask);
      return this.writeChar(2, value);
   }

   public char remHigh(char other) {
      char value = this.readChar(2);
      value = (char)(value % other);
      return this.writeChar(2, value);
   }

   public char addHigh(char other) {
      char value = this.readChar(2);
      value = (char)(value + other);
      return this.writeChar(2, value);
   }

   public char subHigh(char other) {
      char value = this.readChar(2);
      value = (char)(value - other);
      return this.writeChar(2, value);
   }

   public char mulHigh(char other) {
      char value = this.readChar(2);
      value = (char)(value * other);
      return this.writeChar(2, value);
   }

   public char divHigh(char other) {
      char value = this.readChar(2);
      value = (char)(value / other);
      return this.writeChar(2, value);
   }

   /**
    * Returns the value from before the write, so a slot holding 0xFFFF returns 0xFFFF and is left
    * holding 0.
    */
   public char postIncLow() {
      char current = this.readChar(0);
      this.writeChar(0, (char)(current + 1));
      return current;
   }

   /**
    * Returns the new value, so 0xFFFF wraps to 0 and 0 is returned.
    */
   public char preIncLow() {
      char current = this.readChar(0);
      current = (char)(current + 1);
      return this.writeChar(0, current);
   }

   /**
    * A slot holding 0 returns 0 and is left holding 0xFFFF.
    */
   public char postDecLow() {
      char current = this.readChar(0);
      this.writeChar(0, (char)(current - 1));
      return current;
   }

   public char preDecLow() {
      char current = this.readChar(0);
      current = (char)(current - 1);
      return this.writeChar(0, current);
   }

   public char postIncHigh() {
      char current = this.readChar(2);
      this.writeChar(2, (char)(current + 1));
      return current;
   }

   public char preIncHigh() {
      char current = this.readChar(2);
      current = (char)(current + 1);
      return this.writeChar(2, current);
   }

   public char postDecHigh() {
      char current = this.readChar(2);
      this.writeChar(2, (char)(current - 1));
      return current;
   }

   public char preDecHigh() {
      char current = this.readChar(2);
      current = (char)(current - 1);
      return this.writeChar(2, current);
   }
}
