/*
 * Permission code strings from the page, only read through getPermissions.
 */
package com.galravio.bysk.bean;

import java.util.List;

public class Permissions {
    private List<String> permissions;//权限代码

    public List<String> getPermissions() {
        return permissions;
    }
}
