package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Rows of table jsh_video. A video of one category (type_id); v_url is the media path.
 * Optional numbers are int and setters take an Integer, so a missing JSON key reads 0.
 */
@Table("jsh_video")
public class Video {

    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    private String v_name;

    private String createtime;

    private int type_id;

    private String v_image;

    private String v_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getV_name() {
        return v_name;
    }

    public void setV_name(String v_name) {
        this.v_name = v_name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(Integer type_id) {
        this.type_id = type_id == null ? 0 : type_id;
    }

    public String getV_image() {
        return v_image;
    }

    public void setV_image(String v_image) {
        this.v_image = v_image;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }
}
