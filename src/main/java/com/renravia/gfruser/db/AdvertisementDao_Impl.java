/*
 * Implements AdvertisementDao against a RoomDatabase by hand. getAdvertisement binds the id into a
 * prepared query, then wraps it in a ComputableLiveData that runs the query on the database's
 * query executor. An invalidation observer on the advertisements table re-runs the query whenever
 * that table changes. convertToAdvertisement maps the first result row to an Advertisement,
 * copying only the id column.
 */
package com.renravia.gfruser.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.renravia.gfruser.model.Advertisement;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdvertisementDao_Impl implements AdvertisementDao {
  private final RoomDatabase __db;

  public AdvertisementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<Advertisement> getAdvertisement(String id) {
    final String _sql = "SELECT * FROM advertisements WHERE id = ?";
    // One bind slot for the single ? placeholder; the statement stays acquired until finalize
    // releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL, and "id = NULL" matches no row, so the LiveData then emits
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return new ComputableLiveData<Advertisement>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Advertisement compute() {
        // The observer is created once on the first compute, so later recomputes do not register
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("advertisements") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly, so it stays registered only while this
          // ComputableLiveData keeps the _observer field alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Advertisement _result;
          // Only the first row is used; an empty result yields null rather than an empty
          // Advertisement.
          if(_cursor.moveToFirst()) {
            _result = convertToAdvertisement(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Returns an Advertisement with only its id set; a missing id column (index -1) leaves the id
  // unset.
  private Advertisement convertToAdvertisement(Cursor cursor) {
    int idIndex = cursor.getColumnIndex("id");
    Advertisement ad = new Advertisement();
    if (idIndex != -1) {
      ad.setId(cursor.getString(idIndex));
    }
    return ad;
  }
}
