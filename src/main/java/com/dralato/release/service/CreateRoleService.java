package com.dralato.release.service;

/**
 * Holds {@link CreateRoleListener}: told when a role creation has been reported.
 */
public class CreateRoleService {

    public interface CreateRoleListener {
        void onSuccess();
    }
}
