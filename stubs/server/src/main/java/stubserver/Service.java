// Stand-in for the app's servers: one service area (accounts, boss, line, station, upload...). Every class in
// package stubserver.services that implements this is found and registered at start (and again on reset).
package stubserver;

public interface Service {
    /** Adds this area's routes; {@code state} is the fresh state that they share. */
    void register(Router router, State state);
}
