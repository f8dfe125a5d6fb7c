/*
 * Holds a position and a state for one cell of a three-column grid whose index counts from 1, row
 * by row.
 */
package unnamed;

/**
 * 网格单元类，表示按三列排列的网格中的单个单元格
 */
public class GridCell {
    public int state;
    public int cellIndex;
    public float positionX;
    public float positionY;

    public static int STATE_NONE = 0;
    public static int STATE_FIRST = 1;
    public static int STATE_SECOND = 2;

    public GridCell() {
        state = 0;
        cellIndex = 0;
    }
    public GridCell(float x, float y, int index) {
        positionX = x;
        positionY = y;
        cellIndex = index;
    }
    /**
     * Index 1 gives column 0, row 0; index 5 gives column 1, row 1.
     */
    public int getColumn() {
        return (cellIndex - 1) % 3;
    }

    public int getRow() {
        return (cellIndex - 1) / 3;
    }
}
