// Stand-in for the Sesame library's SesameInitOnComplete: told when the bridge to the companion app comes and goes.
package ninja.sesame.lib.bridge.v1;

public interface SesameInitOnComplete {
    void onConnect();

    void onDisconnect();
}
