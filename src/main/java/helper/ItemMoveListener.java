package helper;

/**
 * Receives drag moves from an ItemTouchHelper callback. The implementer reorders its list and
 * notifies the move before returning.
 */
public interface ItemMoveListener {

    void moveItem(int fromPosition, int toPosition);

    /** Where the item at position stands after the item at fromPosition moved to toPosition. */
    static int positionAfterMove(int position, int fromPosition, int toPosition) {
        if (position == fromPosition) {
            return toPosition;
        } else if (fromPosition < position && position <= toPosition) {
            return position - 1;
        } else if (toPosition <= position && position < fromPosition) {
            return position + 1;
        }
        return position;
    }
}
