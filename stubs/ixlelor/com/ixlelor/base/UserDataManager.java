/*
 * Stand-in for the installment-pay SDK's user session (issued by the vendor's servers, which refuse): no session is
 * ever given, so there is no user data to clear.
 */
package com.ixlelor.base;

public class UserDataManager {
    private static final UserDataManager instance = new UserDataManager();

    public static UserDataManager getInstance() {
        return instance;
    }

    public void clear() {
    }
}
