package com.dralato.release.model;

/**
 * The logged-in user: the platform's user id and name, and the game session the release server
 * issued for it.
 */
public class UserInfoModel {

    public String id;
    public String userName;
    /** Game session token from the release server. */
    public String sessionId;
    /** Platform id. */
    public String pid;
    /** The game's YG_APPID. */
    public String appId;
}
