package ru.quarorel.dpsorder.server.model;

import android.text.TextUtils;

/**
 * Data collected over the steps of a new bonus card registration. Stored as JSON in Settings;
 * a null field means the step has not filled it.
 */
public class RegisterCardRequestModel {
    private String surname; // фамилия
    private String name; // имя
    private String phone; // телефон
    private String email; // email
    private Integer sex; // пол
    private String birthday; // дата рождения
    private String remarks; // номер старой карты или примечание
    private String promocode; // промокод

    /**
     * Card holder name as "Surname Name". If only one of the two is filled, it alone is returned;
     * if neither is, null, so the field is not sent.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(surname)) {
            return TextUtils.isEmpty(name) ? null : name;
        }
        if (TextUtils.isEmpty(name)) {
            return surname;
        }
        return surname + " " + name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }
}
