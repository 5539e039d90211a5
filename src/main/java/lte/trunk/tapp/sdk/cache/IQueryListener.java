/*
 * Callback receiving a user name together with its matching contact record.
 */
package lte.trunk.tapp.sdk.cache;

public interface IQueryListener {

    void onQuerySuccess(String tUserName, EcontactInfo tEcontactInfo);

}
