/*
 * User.checkAuthentication(Authentication) stores the result of check directly as its
 * authenticated flag.
 */
package com.belvato.common.security;

import com.belvato.common.UtilException;

public interface Authentication {

    public boolean check() throws UtilException;
}
