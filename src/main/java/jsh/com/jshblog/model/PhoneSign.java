/*
 * A local record of one sent recommendation, holding the name, phone number and creation time that
 * LiteOrm keeps on this device.
 */
package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Rows of table jsh_phonesign. A recommendation this device sent; the key is generated because
 * the server sends none.
 */
@Table("jsh_phonesign")
public class PhoneSign {

    /**
     * With AUTO_INCREMENT, the database picks the key on insert, so a newly built object holds 0
     * here.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String sName;

    private String sPhone;

    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getsPhone() {
        return sPhone;
    }

    public void setsPhone(String sPhone) {
        this.sPhone = sPhone;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
