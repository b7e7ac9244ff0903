/*
 * Wraps a username as a mutable user identifier whose equality and hash both follow the current
 * name.
 */
package rentaNix.user;

import java.util.Objects;

public class ENodeUserID {

    private String username;

    public ENodeUserID(String username) {
        this.username = username;
    }

    public void setID(String newID) {
        username = newID;
    }

    public String getID() {
        return username;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ENodeUserID) {
            return username.equals(((ENodeUserID) other).username);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null-tolerant hash derived from the current username, so the value changes after setID.
        return Objects.hashCode(this.username);
    }

    /**
     * Persisted form is the plain username.
     */
    public String getSaveID() {
        return username;
    }

    @Override
    public String toString() {
        return "ENodeUserID{" + username + '}';
    }
}
