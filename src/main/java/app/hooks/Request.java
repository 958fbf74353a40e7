package app.hooks;

/** The arguments that a handler expects. */
public interface Request {
}
