/*
 * Acts as a Gson TypeAdapterFactory that decides per class whether values are dropped when
 * writing, when reading, or both. create combines the class-wide checks with the strategy list for
 * each direction. When either direction is excluded it returns an ExcludedTypeAdapter carrying
 * both flags; otherwise it returns null so Gson moves on to the next factory. The public fields
 * are the configuration, and clone makes a field-by-field copy that shares the same strategy
 * lists.
 */
package app.drawer.folder;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * Decides which classes are skipped: by version annotations, inner classes, anonymous or
 * local classes and the serialization and deserialization exclusion strategies.
 */
public final class Excluder implements TypeAdapterFactory, Cloneable {
  /**
   * Sentinel for no configured version; while version equals it, the Since and Until annotations
   * are ignored.
   */
  private static final double IGNORE_VERSIONS = -1.0D;

  public static final Excluder DEFAULT = new Excluder();

  public double version = IGNORE_VERSIONS;
  public int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
  public boolean serializeInnerClasses = true;
  public boolean requireExpose;
  public List<ExclusionStrategy> serializationStrategies = Collections.emptyList();
  public List<ExclusionStrategy> deserializationStrategies = Collections.emptyList();

  @Override
  public Object clone() {
    try {
      return (Excluder) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    boolean excludeClass = excludeClassChecks(rawType);
    // A class failing the shared checks is skipped both ways; otherwise each direction consults
    // only its own list.
    boolean skipSerialize = excludeClass || excludedByStrategies(rawType, true);
    boolean skipDeserialize = excludeClass || excludedByStrategies(rawType, false);

    if (skipSerialize || skipDeserialize) {
      return new ExcludedTypeAdapter(this, skipDeserialize, skipSerialize, gson, type);
    }

    return null;
  }

  public final boolean isValidVersion(Since since, Until until) {
    // Example with version 1.5: @Since(1.0) passes as 1.0 <= 1.5, @Until(1.5) fails because that
    // bound is exclusive, and a missing annotation never excludes.
    return (since == null || since.value() <= version) && (until == null || until.value() > version);
  }

  public final boolean excludeClassChecks(Class<?> clazz) {
    if (version != IGNORE_VERSIONS && !isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
      return true;
    }

    if (!serializeInnerClasses && isInnerClass(clazz)) {
      return true;
    }

    if (isAnonymousOrLocal(clazz)) {
      return true;
    }

    return false;
  }

  public final boolean excludedByStrategies(Class<?> clazz, boolean serialize) {
    List<ExclusionStrategy> list = serialize ? serializationStrategies : deserializationStrategies;
    for (ExclusionStrategy exclusionStrategy : list) {
      if (exclusionStrategy.shouldSkipClass(clazz)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns {@code true} if this class is an anonymous or local class that is not an enum.
   */
  public final boolean isAnonymousOrLocal(Class<?> clazz) {
    return !Enum.class.isAssignableFrom(clazz)
        && (clazz.isAnonymousClass() || clazz.isLocalClass());
  }

  public final boolean isInnerClass(Class<?> clazz) {
    // Static nested and top-level classes return false here.
    return clazz.isMemberClass() && (clazz.getModifiers() & Modifier.STATIC) == 0;
  }
}
