/*
 * Holds a user profile on top of BaseResponse's code, msg and ret, and every profile field is a
 * String. Each field is public and also has a plain getter and setter. Both routes read and write
 * the same value, with no checks or conversion. toString prints every profile field but none of
 * the inherited ones.
 */
package com.jalnorix.mengju.entity;

public class UserInfo extends BaseResponse{

    /**
     * Counts such as likedNum, originalNum, ticketNum and dailyLikes are stored as text. A caller
     * needing a number must parse it and handle a null or non-numeric value.
     */
    public String uid;
    public String avatar;
    public String gender;
    public String picture;
    public String liked;
    public String ak;
    public String dk;
    public String nickname;
    public String email;
    public String role;
    public String signature;
    public String likedNum;
    public String originalNum;
    public String ticketNum;
    public String shen;
    public String sao;
    public String fu;
    public String guess_pass;
    public String dailyCount;
    public String dailyLikes;

    /**
     * Accessors only copy the reference. A value never set stays null, not an empty string or
     * zero.
     */
    public String getDailyCount() {
        return dailyCount;
    }

    public void setDailyCount(String dailyCount) {
        this.dailyCount = dailyCount;
    }

    public String getDailyLikes() {
        return dailyLikes;
    }

    public void setDailyLikes(String dailyLikes) {
        this.dailyLikes = dailyLikes;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The accessor keeps the field's underscore spelling, unlike the camelCase names of the other
     * accessors.
     */
    public String getGuess_pass() {
        return guess_pass;
    }

    public void setGuess_pass(String guess_pass) {
        this.guess_pass = guess_pass;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Plain accessors for ak and dk; neither value is checked or changed.
     */
    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getDk() {
        return dk;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }


    /**
     * Returns the raw text. For example, a value set as "12" comes back as "12", never as an int.
     */
    public String getLikedNum() {
        return likedNum;
    }

    public void setLikedNum(String likedNum) {
        this.likedNum = likedNum;
    }

    public String getOriginalNum() {
        return originalNum;
    }

    public void setOriginalNum(String originalNum) {
        this.originalNum = originalNum;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getShen() {
        return shen;
    }

    public void setShen(String shen) {
        this.shen = shen;
    }

    public String getSao() {
        return sao;
    }

    public void setSao(String sao) {
        this.sao = sao;
    }

    public String getFu() {
        return fu;
    }

    public void setFu(String fu) {
        this.fu = fu;
    }

    /**
     * Builds the text by concatenation, so a null field prints as the word null in quotes, e.g.
     * nickname='null'. guess_pass appears fourth, out of declaration order. code, msg and ret are
     * left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender='" + gender + '\'' +
                ", guess_pass='" + guess_pass + '\'' +
                ", picture='" + picture + '\'' +
                ", liked='" + liked + '\'' +
                ", ak='" + ak + '\'' +
                ", dk='" + dk + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", role='" + role + '\'' +
                ", signature='" + signature + '\'' +
                ", likedNum='" + likedNum + '\'' +
                ", originalNum='" + originalNum + '\'' +
                ", ticketNum='" + ticketNum + '\'' +
                ", shen='" + shen + '\'' +
                ", sao='" + sao + '\'' +
                ", fu='" + fu + '\'' +
                ", dailyCount='" + dailyCount + '\'' +
                ", dailyLikes='" + dailyLikes + '\'' +
                '}';
    }
}
