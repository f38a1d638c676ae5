package indonesia.flight;

/**
 * The base of the app's screens; BaseActivity2 holds the language, toolbar, analytics and
 * app-indexing set-up that every screen shares.
 */
public class BaseActivity extends BaseActivity2 {
}
