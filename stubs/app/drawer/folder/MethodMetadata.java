// Stand-in for Retrofit's ServiceMethod (the parsed form of a service interface method).
package app.drawer.folder;

public abstract class MethodMetadata {
}
