package model;

/**
 * One choice of a picker dialog: its title and icon.
 */
public class DialogItem {

    private final String title;
    private final int drawableRes;

    public DialogItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

}
