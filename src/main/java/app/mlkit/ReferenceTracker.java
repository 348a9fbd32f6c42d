/*
 * Holds a ReferenceQueue and a synchronized HashSet of references as two final fields, both
 * created empty along with the object.
 */
package app.mlkit;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ReferenceTracker {

  public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

  public final Set<Reference<Object>> references = Collections.synchronizedSet(new HashSet<>());
}
