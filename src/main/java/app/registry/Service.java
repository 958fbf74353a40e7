package app.registry;

/** The type that the registrars bind. */
public interface Service {
}
