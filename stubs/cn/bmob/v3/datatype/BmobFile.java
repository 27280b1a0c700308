/*
 * Stand-in for the Bmob SDK's BmobFile: a file the server keeps, known by its address
 * (built from the server's rows).
 */
package cn.bmob.v3.datatype;

public class BmobFile {

    private String filename;
    private String url;

    public String getUrl() {
        return url;
    }
}
