package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

/**
 * Holds {@link GameLoginListener}: result of a platform login; success carries the user with its game session.
 */
public class LoginService {

    public interface GameLoginListener {
        void LoginSuccess(UserInfoModel info);

        void LoginFail(String msg);
    }
}
