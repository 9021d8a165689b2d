package helper;

/**
 * Receives drag moves from an ItemTouchHelper callback. The implementer reorders its list and
 * notifies the move before returning.
 */
public interface ItemMoveListener {

    void moveItem(int fromPosition, int toPosition);
}
