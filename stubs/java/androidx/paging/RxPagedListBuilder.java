/*
 * Builds a PagedList from a fresh data source on subscription and again after each invalidation,
 * on the IO executor, and delivers each list on the main thread.
 */
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * Stand-in for paging-rxjava2's RxPagedListBuilder (not served): emits a PagedList built on the IO
 * executor, and a new one each time its data source is invalidated; lists arrive on the main thread.
 */
public final class RxPagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> factory, PagedList.Config config) {
        this.factory = factory;
        this.config = config;
    }

    public Observable<PagedList<Value>> buildObservable() {
        Executor fetch = ArchTaskExecutor.getIOThreadExecutor();
        return Observable.create(new PagingSource<>(factory, config, fetch))
                .subscribeOn(Schedulers.from(fetch))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<PagedList<Value>> buildFlowable(BackpressureStrategy strategy) {
        return buildObservable().toFlowable(strategy);
    }

    private static final class PagingSource<Key, Value>
            implements ObservableOnSubscribe<PagedList<Value>>, DataSource.InvalidatedCallback, Runnable {
        private final DataSource.Factory<Key, Value> factory;
        private final PagedList.Config config;
        private final Executor fetch;
        private ObservableEmitter<PagedList<Value>> emitter;
        private DataSource<Key, Value> dataSource;

        PagingSource(DataSource.Factory<Key, Value> factory, PagedList.Config config, Executor fetch) {
            this.factory = factory;
            this.config = config;
            this.fetch = fetch;
        }

        @Override
        public void subscribe(ObservableEmitter<PagedList<Value>> emitter) {
            this.emitter = emitter;
            emitter.setCancellable(() -> {
                if (dataSource != null) dataSource.removeInvalidatedCallback(this);
            });
            run();
        }

        @Override
        public void onInvalidated() {
            if (!emitter.isDisposed()) fetch.execute(this);
        }

        @Override
        public void run() {
            if (dataSource != null) dataSource.removeInvalidatedCallback(this);
            dataSource = factory.create();
            dataSource.addInvalidatedCallback(this);
            // No initial key is set, so each new list loads from the start, unlike paging's
            // RxPagedListBuilder, which starts the new list from the previous list's last key.
            PagedList<Value> list = new PagedList.Builder<>(dataSource, config)
                    .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
                    .setFetchExecutor(fetch)
                    .build();
            if (!emitter.isDisposed()) emitter.onNext(list);
        }
    }
}
