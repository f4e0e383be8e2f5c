/*
 * Holds one news row for LiteOrm and JSON. Unlike the other item models, it names its heading
 * title and its single picture image. Implementing Serializable lets a row be put into an Intent
 * or Bundle.
 */
package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Rows of table jsh_news. A news item; isguangao marks an ad row that opens clickUrl.
 * Optional numbers are int and setters take an Integer, so a missing JSON key reads 0.
 */
@Table("jsh_news")
public class News implements Serializable {

    /**
     * With AssignType.BY_MYSELF, LiteOrm keeps the id that setId gave, so the server's id is the
     * key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    private String title;

    private String introduce;

    private String image;

    private String createtime;

    /**
     * Any value of 1 or more is read as an ad in the adapters of this package; 0, the missing-key
     * value, is a plain item.
     */
    private int isguangao;

    /**
     * The target opened for an ad row; a null value is left as null.
     */
    private String clickUrl;

    private String chickImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIsguangao() {
        return isguangao;
    }

    public void setIsguangao(Integer isguangao) {
        this.isguangao = isguangao == null ? 0 : isguangao;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getChickImage() {
        return chickImage;
    }

    public void setChickImage(String chickImage) {
        this.chickImage = chickImage;
    }
}
