package imageGenerator;

public class imageGeneratorItem {
    public String label;
    public String description;
    public String location;
    private Object[] elements;

    // Returns the index of the matching offset, -2 if it lies before the first one,
    // -1 if it lies after the last one, else the index of the preceding offset
    public static int binarySearchLine(int[] lineOffsets, int startLine, int endLine, int charIndex) {
        ++endLine;
        int low = startLine;
        int high = endLine;
        int currentLine = (startLine + endLine) / 2;

        for(int value = lineOffsets[currentLine]; value != charIndex; value = lineOffsets[currentLine]) {
            if (value < charIndex) {
                low = currentLine + 1;
            } else {
                high = currentLine;
            }

            if (low == high) {
                if (low == startLine) {
                    return -2;
                }

                return low == endLine ? -1 : low - 1;
            }

            currentLine = (low + high) / 2;
        }

        return currentLine;
    }

    public int getElementCount() {
        return 1;
    }

    public void readInto(Object[] targetArray, int offset) {
        System.arraycopy(this.elements, 0, targetArray, offset, 1);
    }

    public void readInto(Object[] targetArray) {
        this.readInto(targetArray, 0);
    }
}
