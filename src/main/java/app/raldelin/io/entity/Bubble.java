/*
 * Describes a chat bubble style by its name, a text colour string and a URL, and supplies four
 * built-in styles.
 */
package app.raldelin.io.entity;

import java.util.ArrayList;
import java.util.List;

public class Bubble{
    private String name = "lanse";
    /**
     * The colour is kept as a string with a 0x prefix; nothing here parses it.
     */
    private String textColor = "0x000000";
    private String url = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Bubble{" +
                "name='" + name + '\'' +
                ", textColor='" + textColor + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * Builds a new list on each call, in the fixed order lanse, heise, qingse, huangse. lanse and
     * huangse use 0x000000 text and the other two use 0xffffff. Every url keeps its empty default.
     */
    public static List<Bubble> getDefaultBubbleList() {
        List<Bubble> list = new ArrayList<>();
        Bubble lanse = new Bubble();
        lanse.setName("lanse");
        lanse.setTextColor("0x000000");
        list.add(lanse);
        Bubble heise = new Bubble();
        heise.setName("heise");
        heise.setTextColor("0xffffff");
        list.add(heise);
        Bubble qingse = new Bubble();
        qingse.setName("qingse");
        qingse.setTextColor("0xffffff");
        list.add(qingse);
        Bubble huangse = new Bubble();
        huangse.setName("huangse");
        huangse.setTextColor("0x000000");
        list.add(huangse);
        return list;
    }
}
