/*
 * Content kinds, each mapped to a fixed item position from 0 to 4.
 */
package jp.velvolio.portal;

public enum ContentsType {

    MAIN(0),
    TOPIC(1),
    ENTERTAINMENT(2),
    SPORTS(3),
    SMALLNETA(4);

    private int itemPosition;

    ContentsType(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int getItemPosition() {
        return this.itemPosition;
    }
}
