/*
 * Carries a single type string, which toString renders for display.
 */
package app.raldelin.io.ui.ipphone.socket.entity;

public class BeatEntity {
    public String type;

    @Override
    public String toString() {
        return "BeatEntity{" +
                "type='" + type + '\'' +
                '}';
    }
}
