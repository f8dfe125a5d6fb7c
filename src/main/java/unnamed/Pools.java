/*
 * Fixed-capacity object pool that hands instances back last-in, first-out. acquire pops the most
 * recently stored instance or returns null when empty, release pushes one until the array is full,
 * and releaseAll pushes a batch, dropping what does not fit.
 */
package unnamed;

final class Pools {

    interface ObjectPool<T> {

        T acquire();

        boolean release(T instance);

        void releaseAll(T[] items, int numElements);
    }

    static class BoundedObjectPool<T> implements ObjectPool<T> {
        /**
         * Slots 0 to size-1 hold pooled instances; every slot from size up is null.
         */
        private final Object[] items;

        private int size;

        BoundedObjectPool(int poolSize) {
            if (poolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            items = new Object[poolSize];
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                T instance = (T) items[lastPooledIndex];
                // Clearing the slot keeps the pool from holding a reference to an instance it has
                // handed out.
                items[lastPooledIndex] = null;
                size--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            if (size < items.length) {
                items[size] = instance;
                size++;
                return true;
            }
            return false;
        }

        /**
         * The parameter items shadows the field, hence this.items below; with capacity 2 and size
         * 0, releasing three items stores the first two and drops the third without any signal.
         */
        @Override
        public void releaseAll(T[] items, int numElements) {
            if (numElements > items.length) {
                numElements = items.length;
            }
            for (int i = 0; i < numElements; i++) {
                T instance = items[i];
                if (size < this.items.length) {
                    this.items[size] = instance;
                    size++;
                }
            }
        }
    }
}
