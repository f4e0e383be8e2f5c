package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Rows of table jsh_banner. A banner of one screen (pid) and level (lever); image is a full URL
 * or a path, url the click target.
 * Optional numbers are int and setters take an Integer, so a missing JSON key reads 0.
 */
@Table("jsh_banner")
public class Banner {

    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    private String createtime;

    private int pid;

    private int lever;

    private String image;

    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid == null ? 0 : pid;
    }

    public int getLever() {
        return lever;
    }

    public void setLever(Integer lever) {
        this.lever = lever == null ? 0 : lever;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
