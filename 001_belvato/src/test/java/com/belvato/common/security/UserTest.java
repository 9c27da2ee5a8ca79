/*
 * Checks User against the sample database that setUp makes before each test: password checks, role
 * lookup, which database is used to authenticate, and how roles depend on the authentication
 * state. Each test builds its own User, so no login carries over between tests.
 */
package com.belvato.common.security;

import com.belvato.common.UtilException;
import com.belvato.common.dataaccess.SampleDatabase;

import java.util.Collections;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Server "test": of its databases only "main" is flagged used.for.authentication; "userdb" has no
 * credentials of its own.
 */
public class UserTest extends TestCase {

    protected void setUp() throws Exception {
        SampleDatabase.make();
    }

    /**
     * A single role is expected, so admin is the only role. A wrong password on a fresh User must
     * give false without throwing.
     */
    public void testAuthenticatesAndHoldsItsRole() throws Exception {
        User user = new User("alice", "alice-pw");
        assertTrue(user.checkAuthentication());
        assertTrue(user.hasRole("admin"));
        assertFalse(user.hasRole("reader"));
        assertEquals(1, user.getRoles().size());
        assertFalse(new User("alice", "wrong").checkAuthentication());
    }

    public void testLoginWithTheUsersOwnCredentials() throws Exception {
        User user = new User("alice", "alice-pw");
        // Narrowing the returned map to userdb is expected to change the User's own choice, so
        // getDatabase then names userdb and login still succeeds.
        user.getAvailableDatabases().keySet().retainAll(Collections.singleton("userdb"));
        assertEquals("userdb", user.getDatabase().getName());
        assertTrue(user.checkAuthentication());
    }

    public void testNoFlaggedDatabaseRefused() throws Exception {
        User user = new User("alice", "alice-pw");
        // Without main, no database carries the flag, so checkAuthentication is expected to throw
        // rather than return false.
        user.getAvailableDatabases().remove("main");
        try {
            user.checkAuthentication();
            fail("no database flagged for authentication should be refused");
        } catch (UtilException expected) {
            assertEquals("Authentication database could not be determined.", expected.getMessage());
        }
    }

    /**
     * Roles are refused and null until login succeeds. setPassword is expected to drop both, and
     * logging in again with the right password restores them.
     */
    public void testRolesNeedAuthenticationAndGoWithAChangedPassword() throws Exception {
        User user = new User("alice", "alice-pw");
        try {
            user.hasRole("admin");
            fail("hasRole before authentication should be refused");
        } catch (UtilException expected) {
            assertTrue(expected.getMessage().startsWith("User not authenticated."));
        }
        assertNull(user.getRoles());
        user.checkAuthentication();
        assertTrue(user.hasRole("admin"));
        user.setPassword("changed");
        assertFalse(user.isAuthenticated());
        assertNull(user.getRoles());
        user.setPassword("alice-pw");
        user.checkAuthentication();
        assertTrue(user.hasRole("admin"));
    }

    public void testApplicationRolesAndAuthentication() throws Exception {
        User user = new User("bob", "bob-pw");
        // Supplied Roles answer hasRole with no prior login, and the Authentication callback's
        // true result marks the user authenticated.
        user.setRoles(new Roles() {
            public Vector getRoles() {
                Vector roles = new Vector();
                roles.add("editor");
                return roles;
            }
        });
        assertTrue(user.hasRole("editor"));
        assertTrue(user.checkAuthentication(new Authentication() {
            public boolean check() {
                return true;
            }
        }));
        assertTrue(user.isAuthenticated());
    }
}
