/*
 * Plain data holder for one emoji, with a local lookup path, a download URL, a name and a local
 * file name.
 */
package app.raldelin.io.animation;

public class AnimationEmoji {
    public String path;  // emoji查找文件的路径
    public String url; //emoji下载网络路径
    public String name;  //emoji的名字
    public String fileName;  //emoji在本地的文件名
    public String emojiSize;
}
