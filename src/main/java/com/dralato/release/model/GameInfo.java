/*
 * A plain holder for the role and server the game passes to the platform. Every field is a string,
 * including the numeric ones, and each starts as null.
 */
package com.dralato.release.model;

/**
 * The game's current role and server.
 */
public class GameInfo {

    /**
     * Nothing is validated; a field left unset stays null for whoever reads it.
     */
    private String roleId;
    /**
     * Level as text, for example "1"; nothing here parses or checks it.
     */
    private String roleLevel;
    private String roleName;
    private String roleExt;
    private String zoneId;
    private String zoneName;
    private String serverId;
    /**
     * VIP level is also text, for example "0".
     */
    private String vipLevel;
    private String rolePower;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleExt() {
        return roleExt;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }
}
