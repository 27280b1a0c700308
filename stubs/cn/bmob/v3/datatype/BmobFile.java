/*
 * Stand-in for the Bmob SDK's BmobFile: a file the server keeps, known by its address.
 */
package cn.bmob.v3.datatype;

public class BmobFile {

    private String filename;
    private String url;

    public BmobFile(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
