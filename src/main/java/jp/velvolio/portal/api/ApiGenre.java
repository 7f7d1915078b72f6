/*
 * Genre nested in a top category: a numeric ID and a name.
 */
package jp.velvolio.portal.api;

public class ApiGenre {

    public int id; //id
    public String name;
}
