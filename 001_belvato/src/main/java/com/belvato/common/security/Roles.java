/*
 * Supplies role names; User.setRoles adds each as a String and ignores a null vector.
 */
package com.belvato.common.security;

import com.belvato.common.UtilException;

import java.util.Vector;

public interface Roles {

    public Vector getRoles() throws UtilException;

}
