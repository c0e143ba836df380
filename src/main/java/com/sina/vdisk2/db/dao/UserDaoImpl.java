/*
 * Stores and reads one user profile in the SQLite table `user` through Room. The constructor
 * builds an insert adapter and a shared delete statement tied to the given database, and
 * insertUser and deleteUser run them inside transactions. getUser and observeUser both run "SELECT
 * * FROM user LIMIT 1" and map the first row to a User, folding four nullable flag columns into
 * one MemberStatus object. observeUser wraps that read in an RxJava Flowable that Room re-runs
 * when the `user` table changes. The write side and the read side must agree on the 22 column
 * names, and the binder's indices must match the column order in its SQL.
 */
package com.sina.vdisk2.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sina.vdisk2.db.entity.MemberStatus;
import com.sina.vdisk2.db.entity.User;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

/**
 * Covers the unchecked call that comes from using the raw EntityInsertionAdapter field with a User
 * argument in insertUser.
 */
@SuppressWarnings("unchecked")
public final class UserDaoImpl implements UserDao {
    /**
     * Database every statement and query in this class runs against, and whose transactions wrap
     * the writes.
     */
    private final RoomDatabase __db;

    /**
     * Declared raw, but it holds the User adapter built in the constructor, so insert(user) passes
     * straight to that adapter's bind.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUser;

    /**
     * One compiled DELETE statement that every deleteUser call reuses, through acquire and
     * release.
     */
    private final SharedSQLiteStatement __deleteAllStatement;

    /**
     * All statements are created against the same database, so calls on this DAO share its
     * connection pool and its table-change tracking.
     */
    public UserDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Room reads createQuery to compile the INSERT and calls bind once for each entity it
        // inserts, filling the 22 placeholders from the User.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // Under SQLite's OR REPLACE rule, a row that clashes on a unique or primary key is
                // deleted before the new one goes in. Calling insertUser again with a matching key
                // therefore overwrites the stored profile instead of failing.
                return "INSERT OR REPLACE INTO `user`(`pkey`,`gender`,`user_name`,`verified`,`profile_image_url`,`consumed`,`quota`,`uid`,`avatar_large`,`member_end_time`,`sina_uid`,`screen_name`,`member_start_time`,`member_status`,`member_union`,`location`,`type_describe`,`level`,`is_vdisk_member_expired`,`is_vdisk_member_in_renewal_period`,`is_vdisk_member`,`is_union_member`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // Placeholder 1 is the boxed key. Null becomes SQL NULL, and any other value is
                // bound as a 64-bit integer.
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
                // From here on, each nullable String field goes to SQL NULL when null and is bound
                // as text otherwise, keeping the column order of the INSERT.
                if (value.getGender() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGender());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserName());
                }
                if (value.getVerified() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVerified());
                }
                if (value.getProfileImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProfileImageUrl());
                }
                if (value.getConsumed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getConsumed());
                }
                if (value.getQuota() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getQuota());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUid());
                }
                if (value.getAvatarLarge() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAvatarLarge());
                }
                if (value.getMemberEndTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMemberEndTime());
                }
                if (value.getSinaUid() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSinaUid());
                }
                if (value.getScreenName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getScreenName());
                }
                if (value.getMemberStartTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMemberStartTime());
                }
                if (value.getMemberStatus() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMemberStatus());
                }
                // member_union is always written as 1 or 0 and never as NULL, which is why the
                // readers below take it with getInt and no null check.
                final int _tmp;
                _tmp = value.getMemberUnion() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.getLocation() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocation());
                }
                if (value.getTypeDescribe() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getTypeDescribe());
                }
                // level is a boxed integer. It is widened to long for binding, and null is kept as
                // NULL so that readers can tell "no level" apart from 0.
                if (value.getLevel() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getLevel());
                }

                // MemberStatus has no column of its own. Its four flags are spread over columns 19
                // to 22, so a status of expired=true, renewal=false, member=true, union=false is
                // stored as 1, 0, 1, 0.
                MemberStatus allMemberStatus = value.getAllMemberStatus();
                if (allMemberStatus != null) {
                    stmt.bindLong(19, allMemberStatus.isVdiskMemberExpired() ? 1 : 0);
                    stmt.bindLong(20, allMemberStatus.isVdiskMemberInRenewalPeriod() ? 1 : 0);
                    stmt.bindLong(21, allMemberStatus.isVdiskMember() ? 1 : 0);
                    stmt.bindLong(22, allMemberStatus.isUnionMember() ? 1 : 0);
                } else {
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                }
            }
        };
        // The update adapter is built but never kept.
        new EntityDeletionOrUpdateAdapter<User>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `user` SET `pkey` = ?,`gender` = ?,`user_name` = ?,`verified` = ?,`profile_image_url` = ?,`consumed` = ?,`quota` = ?,`uid` = ?,`avatar_large` = ?,`member_end_time` = ?,`sina_uid` = ?,`screen_name` = ?,`member_start_time` = ?,`member_status` = ?,`member_union` = ?,`location` = ?,`type_describe` = ?,`level` = ?,`is_vdisk_member_expired` = ?,`is_vdisk_member_in_renewal_period` = ?,`is_vdisk_member` = ?,`is_union_member` = ? WHERE `pkey` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                if (value.getPkey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPkey());
                }
                if (value.getGender() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGender());
                }
                if (value.getUserName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserName());
                }
                if (value.getVerified() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVerified());
                }
                if (value.getProfileImageUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProfileImageUrl());
                }
                if (value.getConsumed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getConsumed());
                }
                if (value.getQuota() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getQuota());
                }
                if (value.getUid() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUid());
                }
                if (value.getAvatarLarge() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAvatarLarge());
                }
                if (value.getMemberEndTime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMemberEndTime());
                }
                if (value.getSinaUid() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSinaUid());
                }
                if (value.getScreenName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getScreenName());
                }
                if (value.getMemberStartTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMemberStartTime());
                }
                if (value.getMemberStatus() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMemberStatus());
                }
                final int _tmp;
                _tmp = value.getMemberUnion() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                if (value.getLocation() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocation());
                }
                if (value.getTypeDescribe() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getTypeDescribe());
                }
                if (value.getLevel() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getLevel());
                }

                MemberStatus allMemberStatus = value.getAllMemberStatus();
                if (allMemberStatus != null) {
                    stmt.bindLong(19, allMemberStatus.isVdiskMemberExpired() ? 1 : 0);
                    stmt.bindLong(20, allMemberStatus.isVdiskMemberInRenewalPeriod() ? 1 : 0);
                    stmt.bindLong(21, allMemberStatus.isVdiskMember() ? 1 : 0);
                    stmt.bindLong(22, allMemberStatus.isUnionMember() ? 1 : 0);
                } else {
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                }
                if (value.getPkey() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindLong(23, value.getPkey());
                }
            }
        };
        // SharedSQLiteStatement compiles the DELETE once and hands it to one caller at a time.
        // Each acquire must be matched by a release, or the next caller compiles a fresh
        // statement.
        this.__deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in `user` is removed.
                final String query = "DELETE FROM user";
                return query;
            }
        };
    }

    /**
     * The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
     * skipped, and endTransaction then rolls the write back instead of committing a partial row.
     */
    @Override
    public void insertUser(User user) {
        __db.beginTransaction();
        try {
            // The adapter acquires its statement, binds this user into placeholders 1 to 22, runs
            // it and releases the statement.
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is closed whether the insert
            // worked or threw. A transaction left open would block later writes on this
            // connection.
            __db.endTransaction();
        }
    }

    /**
     * Returns how many rows the DELETE removed: 1 when one profile was stored, 0 when the table
     * was already empty.
     */
    @Override
    public int deleteUser() {
        // The statement is acquired before the transaction begins and released after it ends. Both
        // steps sit around the try so that an exception still hands the statement back.
        final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports the number of affected rows, and that count becomes the
            // return value once the transaction is marked successful.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the shared statement is not handed to another
            // caller while this transaction is still open.
            __deleteAllStatement.release(_stmt);
        }
    }

    /**
     * A blocking read on the calling thread. It returns the first row as a User, or null when the
     * table holds no rows.
     */
    @Override
    public User getUser() {
        // LIMIT 1 with no ORDER BY: if several rows were ever stored, SQLite picks which one comes
        // back.
        final String _sql = "SELECT * FROM user LIMIT 1";
        // The query has 0 bind arguments. The pooled RoomSQLiteQuery is returned in the finally
        // block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        // Runs without a transaction, so it sees whatever is committed at that moment.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are located by name, so the column order of SELECT * does not matter.
            // getColumnIndexOrThrow throws if a renamed or dropped column is missing, and the read
            // then fails before any row is mapped.
            final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("pkey");
            final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
            final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("verified");
            final int _cursorIndexOfProfileImageUrl = _cursor.getColumnIndexOrThrow("profile_image_url");
            final int _cursorIndexOfConsumed = _cursor.getColumnIndexOrThrow("consumed");
            final int _cursorIndexOfQuota = _cursor.getColumnIndexOrThrow("quota");
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfAvatarLarge = _cursor.getColumnIndexOrThrow("avatar_large");
            final int _cursorIndexOfMemberEndTime = _cursor.getColumnIndexOrThrow("member_end_time");
            final int _cursorIndexOfSinaUid = _cursor.getColumnIndexOrThrow("sina_uid");
            final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screen_name");
            final int _cursorIndexOfMemberStartTime = _cursor.getColumnIndexOrThrow("member_start_time");
            final int _cursorIndexOfMemberStatus = _cursor.getColumnIndexOrThrow("member_status");
            final int _cursorIndexOfMemberUnion = _cursor.getColumnIndexOrThrow("member_union");
            final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
            final int _cursorIndexOfTypeDescribe = _cursor.getColumnIndexOrThrow("type_describe");
            final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
            // The four MemberStatus flag columns are located the same way and are used only
            // together, in the block below.
            final int _cursorIsVdiskMemberExpired = _cursor.getColumnIndexOrThrow("is_vdisk_member_expired");
            final int _cursorIsVdiskMemberInRenewalPeriod = _cursor.getColumnIndexOrThrow("is_vdisk_member_in_renewal_period");
            final int _cursorIsVdiskMember = _cursor.getColumnIndexOrThrow("is_vdisk_member");
            final int _cursorIsUnionMember = _cursor.getColumnIndexOrThrow("is_union_member");


            final User _result;
            // moveToFirst returns false on an empty cursor, which leads to the null result.
            if (_cursor.moveToFirst()) {
                final Long _tmpPkey;
                // The key is checked for NULL first because getLong would not keep the difference
                // between NULL and 0.
                if (_cursor.isNull(_cursorIndexOfPkey)) {
                    _tmpPkey = null;
                } else {
                    _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                }
                final String _tmpGender;
                // Text columns are read with getString, which gives null for a NULL column, so
                // nullable String fields round-trip without an explicit check.
                _tmpGender = _cursor.getString(_cursorIndexOfGender);
                final String _tmpUserName;
                _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                final String _tmpVerified;
                _tmpVerified = _cursor.getString(_cursorIndexOfVerified);
                final String _tmpProfileImageUrl;
                _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
                final String _tmpConsumed;
                _tmpConsumed = _cursor.getString(_cursorIndexOfConsumed);
                final String _tmpQuota;
                _tmpQuota = _cursor.getString(_cursorIndexOfQuota);
                final String _tmpUid;
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
                final String _tmpAvatarLarge;
                _tmpAvatarLarge = _cursor.getString(_cursorIndexOfAvatarLarge);
                final String _tmpMemberEndTime;
                _tmpMemberEndTime = _cursor.getString(_cursorIndexOfMemberEndTime);
                final String _tmpSinaUid;
                _tmpSinaUid = _cursor.getString(_cursorIndexOfSinaUid);
                final String _tmpScreenName;
                _tmpScreenName = _cursor.getString(_cursorIndexOfScreenName);
                final String _tmpMemberStartTime;
                _tmpMemberStartTime = _cursor.getString(_cursorIndexOfMemberStartTime);
                final String _tmpMemberStatus;
                _tmpMemberStatus = _cursor.getString(_cursorIndexOfMemberStatus);
                final boolean _tmpMemberUnion;
                final int _tmp;
                // member_union is treated as true for any nonzero value. Since the binder only
                // writes 1 or 0, a stored 1 reads as true and 0 as false.
                _tmp = _cursor.getInt(_cursorIndexOfMemberUnion);
                _tmpMemberUnion = _tmp != 0;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                final String _tmpTypeDescribe;
                _tmpTypeDescribe = _cursor.getString(_cursorIndexOfTypeDescribe);
                final Integer _tmpLevel;
                // Same NULL guard as the key, so a missing level comes back as null rather than 0.
                if (_cursor.isNull(_cursorIndexOfLevel)) {
                    _tmpLevel = null;
                } else {
                    _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                }

                MemberStatus _tmpMemberStatusObj;
                // A null MemberStatus is rebuilt only when all four columns are NULL, which
                // mirrors the binder writing all four NULL together. If any one column is
                // non-NULL, an object is built.
                if (_cursor.isNull(_cursorIsVdiskMemberExpired) && _cursor.isNull(_cursorIsVdiskMemberInRenewalPeriod)
                        && _cursor.isNull(_cursorIsVdiskMember) && _cursor.isNull(_cursorIsUnionMember)) {
                    _tmpMemberStatusObj = null;
                } else {
                    // Each flag is true when the stored integer is nonzero. Stored values 1, 0, 1,
                    // 0 give MemberStatus(true, false, true, false), the same object the binder
                    // wrote.
                    boolean _isVdiskMemberExpired;
                    _isVdiskMemberExpired = _cursor.getInt(_cursorIsVdiskMemberExpired) != 0;

                    boolean _isVdiskMemberInRenewalPeriod;
                    _isVdiskMemberInRenewalPeriod = _cursor.getInt(_cursorIsVdiskMemberInRenewalPeriod) != 0;

                    boolean _isVdiskMember;
                    _isVdiskMember = _cursor.getInt(_cursorIsVdiskMember) != 0;

                    boolean _isUnionMember;
                    _isUnionMember = _cursor.getInt(_cursorIsUnionMember) != 0;

                    _tmpMemberStatusObj = new MemberStatus(_isVdiskMemberExpired, _isVdiskMemberInRenewalPeriod,
                            _isVdiskMember, _isUnionMember);
                }

                // These arguments follow User's constructor, not the table: the MemberStatus
                // object comes between location and typeDescribe. Reordering the columns must not
                // move them.
                _result = new User(_tmpPkey, _tmpGender, _tmpUserName, _tmpVerified, _tmpProfileImageUrl,
                        _tmpConsumed, _tmpQuota, _tmpUid, _tmpAvatarLarge, _tmpMemberEndTime, _tmpSinaUid,
                        _tmpScreenName, _tmpMemberStartTime, _tmpMemberStatus, _tmpMemberUnion, _tmpLocation,
                        _tmpMemberStatusObj, _tmpTypeDescribe, _tmpLevel);
            } else {
                // No row means no user, and callers get null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released in finally, so both are freed
            // even when a missing column throws above.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a Flowable that runs the same single-row read as getUser, first on subscription and
     * again each time Room marks the `user` table as changed. The mapping is duplicated, so any
     * change to getUser's column handling must be made here as well.
     */
    @Override
    public Flowable<User> observeUser() {
        final String _sql = "SELECT * FROM user LIMIT 1";
        // The query is acquired once and shared by every run of the callable below, so it is not
        // released after each read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array tells Room which invalidations trigger a re-run, so inserts and deletes
        // through this DAO lead to a new read.
        return RxRoom.createFlowable(__db, new String[] { "user"}, new Callable<User>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public User call() throws Exception {
                // Each run opens a new cursor over the same RoomSQLiteQuery, and only that cursor
                // is closed at the end of the run.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfPkey = _cursor.getColumnIndexOrThrow("pkey");
                    final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
                    final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
                    final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("verified");
                    final int _cursorIndexOfProfileImageUrl = _cursor.getColumnIndexOrThrow("profile_image_url");
                    final int _cursorIndexOfConsumed = _cursor.getColumnIndexOrThrow("consumed");
                    final int _cursorIndexOfQuota = _cursor.getColumnIndexOrThrow("quota");
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfAvatarLarge = _cursor.getColumnIndexOrThrow("avatar_large");
                    final int _cursorIndexOfMemberEndTime = _cursor.getColumnIndexOrThrow("member_end_time");
                    final int _cursorIndexOfSinaUid = _cursor.getColumnIndexOrThrow("sina_uid");
                    final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screen_name");
                    final int _cursorIndexOfMemberStartTime = _cursor.getColumnIndexOrThrow("member_start_time");
                    final int _cursorIndexOfMemberStatus = _cursor.getColumnIndexOrThrow("member_status");
                    final int _cursorIndexOfMemberUnion = _cursor.getColumnIndexOrThrow("member_union");
                    final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
                    final int _cursorIndexOfTypeDescribe = _cursor.getColumnIndexOrThrow("type_describe");
                    final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
                    final int _cursorIsVdiskMemberExpired = _cursor.getColumnIndexOrThrow("is_vdisk_member_expired");
                    final int _cursorIsVdiskMemberInRenewalPeriod = _cursor.getColumnIndexOrThrow("is_vdisk_member_in_renewal_period");
                    final int _cursorIsVdiskMember = _cursor.getColumnIndexOrThrow("is_vdisk_member");
                    final int _cursorIsUnionMember = _cursor.getColumnIndexOrThrow("is_union_member");

                    final User _result;
                    // As in getUser, an empty cursor yields a null result instead of a User.
                    if (_cursor.moveToFirst()) {
                        final Long _tmpPkey;
                        if (_cursor.isNull(_cursorIndexOfPkey)) {
                            _tmpPkey = null;
                        } else {
                            _tmpPkey = _cursor.getLong(_cursorIndexOfPkey);
                        }
                        final String _tmpGender;
                        _tmpGender = _cursor.getString(_cursorIndexOfGender);
                        final String _tmpUserName;
                        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                        final String _tmpVerified;
                        _tmpVerified = _cursor.getString(_cursorIndexOfVerified);
                        final String _tmpProfileImageUrl;
                        _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
                        final String _tmpConsumed;
                        _tmpConsumed = _cursor.getString(_cursorIndexOfConsumed);
                        final String _tmpQuota;
                        _tmpQuota = _cursor.getString(_cursorIndexOfQuota);
                        final String _tmpUid;
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                        final String _tmpAvatarLarge;
                        _tmpAvatarLarge = _cursor.getString(_cursorIndexOfAvatarLarge);
                        final String _tmpMemberEndTime;
                        _tmpMemberEndTime = _cursor.getString(_cursorIndexOfMemberEndTime);
                        final String _tmpSinaUid;
                        _tmpSinaUid = _cursor.getString(_cursorIndexOfSinaUid);
                        final String _tmpScreenName;
                        _tmpScreenName = _cursor.getString(_cursorIndexOfScreenName);
                        final String _tmpMemberStartTime;
                        _tmpMemberStartTime = _cursor.getString(_cursorIndexOfMemberStartTime);
                        final String _tmpMemberStatus;
                        _tmpMemberStatus = _cursor.getString(_cursorIndexOfMemberStatus);
                        final boolean _tmpMemberUnion;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfMemberUnion);
                        _tmpMemberUnion = _tmp != 0;
                        final String _tmpLocation;
                        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                        final String _tmpTypeDescribe;
                        _tmpTypeDescribe = _cursor.getString(_cursorIndexOfTypeDescribe);
                        final Integer _tmpLevel;
                        if (_cursor.isNull(_cursorIndexOfLevel)) {
                            _tmpLevel = null;
                        } else {
                            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        }

                        MemberStatus _tmpMemberStatusObj;
                        // All four flag columns must be NULL to give a null MemberStatus, matching
                        // the binder's all-NULL branch.
                        if (_cursor.isNull(_cursorIsVdiskMemberExpired)
                                && _cursor.isNull(_cursorIsVdiskMemberInRenewalPeriod)
                                && _cursor.isNull(_cursorIsVdiskMember)
                                && _cursor.isNull(_cursorIsUnionMember)) {
                            _tmpMemberStatusObj = null;
                        } else {
                            boolean _isVdiskMemberExpired;
                            _isVdiskMemberExpired = _cursor.getInt(_cursorIsVdiskMemberExpired) != 0;

                            boolean _isVdiskMemberInRenewalPeriod;
                            _isVdiskMemberInRenewalPeriod = _cursor.getInt(_cursorIsVdiskMemberInRenewalPeriod) != 0;

                            boolean _isVdiskMember;
                            _isVdiskMember = _cursor.getInt(_cursorIsVdiskMember) != 0;

                            boolean _isUnionMember;
                            _isUnionMember = _cursor.getInt(_cursorIsUnionMember) != 0;

                            _tmpMemberStatusObj = new MemberStatus(_isVdiskMemberExpired, _isVdiskMemberInRenewalPeriod,
                                    _isVdiskMember, _isUnionMember);
                        }

                        // The arguments follow User's constructor order, with MemberStatus placed
                        // before typeDescribe, exactly as in getUser.
                        _result = new User(_tmpPkey, _tmpGender, _tmpUserName, _tmpVerified, _tmpProfileImageUrl,
                                _tmpConsumed, _tmpQuota, _tmpUid, _tmpAvatarLarge, _tmpMemberEndTime, _tmpSinaUid,
                                _tmpScreenName, _tmpMemberStartTime, _tmpMemberStatus, _tmpMemberUnion, _tmpLocation,
                                _tmpMemberStatusObj, _tmpTypeDescribe, _tmpLevel);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement must outlive this run, because
                    // later change notifications reuse it.
                    _cursor.close();
                }
            }
        });
    }
}
