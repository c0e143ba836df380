/*
 * Combines the data-binding mappers of two modules so that every lookup consults both.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.sina.vdisk2.DataBinderMapperImpl());
    addMapper(new razerdp.library.DataBinderMapperImpl());
  }
}
