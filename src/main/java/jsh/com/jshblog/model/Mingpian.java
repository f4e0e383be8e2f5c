/*
 * Holds one city-card record for LiteOrm storage and JSON binding. Along with the text and picture
 * fields, it carries both an audio and a video address plus a status number. Implementing
 * Serializable lets a record be passed whole in an Intent or Bundle. The id comes from the caller,
 * not the database.
 */
package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Rows of table jsh_mingpian. A city card (名片) item.
 * Optional numbers are int and setters take an Integer, so a missing JSON key reads 0.
 */
@Table("jsh_mingpian")
public class Mingpian implements Serializable {

    /**
     * With AssignType.BY_MYSELF, the stored key is exactly what setId set, and 0 if it was never
     * called.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    private String name;

    private String introduce;

    private String images;

    private int like;

    private String createtime;

    private int type_id;

    private String mp3_url;

    /**
     * The video address, kept as given next to mp3_url; either may be null when the server sends
     * no value.
     */
    private String mp4_url;

    /**
     * status has no meaning assigned by anything in this class; a missing key reads 0.
     */
    private int status;

    /**
     * Ad marker. The item adapters in this package treat 1 or more as an ad.
     */
    private int isguangao;

    private String clickUrl;

    private String chickImage;

    public int getId() {
        return id;
    }

    /**
     * Takes a plain int rather than an Integer, so unlike the optional numbers it has no null
     * check.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like == null ? 0 : like;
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

    public String getMp3_url() {
        return mp3_url;
    }

    public void setMp3_url(String mp3_url) {
        this.mp3_url = mp3_url;
    }

    public String getMp4_url() {
        return mp4_url;
    }

    public void setMp4_url(String mp4_url) {
        this.mp4_url = mp4_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status == null ? 0 : status;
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
