/*
 * The one-player setup screen, with nothing added or changed.
 */
package u6;

public abstract class Menu1PFromPosActivity extends Menu1PActivity {
}
