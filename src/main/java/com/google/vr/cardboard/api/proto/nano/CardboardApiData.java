/*
 * Defines protocol-buffer messages that carry per-eye render texture parameters: a list message
 * holds repeated RenderTextureParamsData entries, and each entry has a native pointer, texture
 * size, viewport bounds, field of view and eye type. writeTo and computeSerializedSize walk the
 * same fields in the same order, so the size one reports matches the bytes the other emits.
 * mergeFrom loops over wire tags until the input ends and appends repeated values to any arrays
 * already present. parseFrom runs that loop on a freshly cleared instance. Optional scalars record
 * their presence in a shared bit field.
 */
package com.google.vr.cardboard.api.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface CardboardApiData {

  public static final class RenderTextureParamsListData extends
      MessageNano {

    /**
     * Shared zero-length array, created once and published through the volatile field so that
     * other threads see the fully built instance.
     */
    private static volatile RenderTextureParamsListData[] _emptyArray;
    public static RenderTextureParamsListData[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          // The null test is repeated inside the lock because another thread may have created the
          // array between the first check and taking the lock; without it two arrays could be
          // created.
          if (_emptyArray == null) {
            _emptyArray = new RenderTextureParamsListData[0];
          }
        }
      }
      return _emptyArray;
    }

    // repeated RenderTextureParamsData paramsData = 1;
    public RenderTextureParamsData[] paramsData;

    public RenderTextureParamsListData() {
      // Runs clear so a new message starts with an empty, non-null array and an uncomputed size.
      clear();
    }

    public RenderTextureParamsListData clear() {
      paramsData = RenderTextureParamsData.emptyArray();
      // -1 marks the cached serialized size as unknown, so it is computed again after the contents
      // change.
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Each non-null element is written as its own length-delimited field 1, and null entries are
      // skipped. For example, {a, null, b} produces two entries, which parse back as a two-element
      // array.
      if (paramsData != null && paramsData.length > 0) {
        for (int i = 0; i < paramsData.length; i++) {
          RenderTextureParamsData element = paramsData[i];
          if (element != null) {
            output.writeMessage(1, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Starts from the base class's size and adds the same elements that writeTo emits, skipping
      // nulls in the same way, so the computed size matches the written bytes.
      int size = super.computeSerializedSize();
      if (paramsData != null && paramsData.length > 0) {
        for (int i = 0; i < paramsData.length; i++) {
          RenderTextureParamsData element = paramsData[i];
          if (element != null) {
            size += CodedOutputByteBufferNano
                .computeMessageSize(1, element);
          }
        }
      }
      return size;
    }

    @Override
    public RenderTextureParamsListData mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        // Tag 0 means the input is exhausted. Unknown tags are skipped by the library, and a false
        // result from parseUnknownField ends parsing, which happens on an end-group tag.
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with the length-delimited wire type. The library counts how many
          // consecutive entries with this same tag follow, so the array is grown once for the
          // whole run rather than once per entry.
          case 10: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            // Existing entries are kept and new ones are appended, so merging twice concatenates
            // the lists.
            int i = paramsData == null ? 0 : paramsData.length;
            RenderTextureParamsData[] newArray =
                new RenderTextureParamsData[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(paramsData, 0, newArray, 0, i);
            }
            // Each element but the last is followed by readTag, which consumes the repeated tag
            // before the next element. The last one is read without it, so the outer loop sees the
            // following tag. With 2 existing entries and a run of 3, newArray has 5 slots: the
            // loop fills indices 2 and 3, and index 4 is filled after it.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new RenderTextureParamsData();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            newArray[i] = new RenderTextureParamsData();
            input.readMessage(newArray[i]);
            paramsData = newArray;
            break;
          }
        }
      }
    }

    public static RenderTextureParamsListData parseFrom(
        byte[] data)
        throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
      // Parses a whole byte array into a new message; malformed input raises
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new RenderTextureParamsListData(), data);
    }

    public static RenderTextureParamsListData parseFrom(CodedInputByteBufferNano input)
        throws java.io.IOException {
      // Reads from the stream's current position until tag 0 or an end-group tag.
      return new RenderTextureParamsListData().mergeFrom(input);
    }

    /**
     * One eye's render texture parameters. Optional scalars track presence in bitField0_: bit 0x1
     * for nativePtr_ and bit 0x2 for eyeType_. The repeated fields are plain arrays that clear
     * sets to shared empty arrays, and the writers also check them for null.
     */
    public static final class RenderTextureParamsData extends
        MessageNano {

      private static volatile RenderTextureParamsData[] _emptyArray;
      public static RenderTextureParamsData[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
          synchronized (
              InternalNano.LAZY_INIT_LOCK) {
            if (_emptyArray == null) {
              _emptyArray = new RenderTextureParamsData[0];
            }
          }
        }
        return _emptyArray;
      }

      // optional uint64 nativePtr = 1;
      private long nativePtr_;
      public long getNativePtr() {
        return nativePtr_;
      }
      public RenderTextureParamsData setNativePtr(long value) {
        nativePtr_ = value;
        // Setting marks presence, so an explicitly set 0 is still written, whereas clearNativePtr
        // removes the field from the output.
        bitField0_ |= 0x00000001;
        return this;
      }
      public boolean hasNativePtr() {
        return (bitField0_ & 0x00000001) != 0;
      }
      public RenderTextureParamsData clearNativePtr() {
        nativePtr_ = 0L;
        // Clears only bit 0x1 and leaves the eyeType presence bit untouched.
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      // repeated int32 textureSize = 2;
      public int[] textureSize;

      // repeated float eyeViewportBounds = 3;
      public float[] eyeViewportBounds;

      // repeated float eyeFov = 4;
      public float[] eyeFov;

      // optional int32 eyeType = 5;
      private int eyeType_;
      public int getEyeType() {
        return eyeType_;
      }
      public RenderTextureParamsData setEyeType(int value) {
        eyeType_ = value;
        bitField0_ |= 0x00000002;
        return this;
      }
      public boolean hasEyeType() {
        return (bitField0_ & 0x00000002) != 0;
      }
      public RenderTextureParamsData clearEyeType() {
        eyeType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      /**
       * Presence bits for the optional scalars, read and written by the accessors, writeTo,
       * computeSerializedSize and mergeFrom.
       */
      private int bitField0_;

      public RenderTextureParamsData() {
        clear();
      }

      public RenderTextureParamsData clear() {
        bitField0_ = 0;
        nativePtr_ = 0L;
        // Empty arrays come from shared library constants, so an untouched message writes none of
        // the repeated fields.
        textureSize = WireFormatNano.EMPTY_INT_ARRAY;
        eyeViewportBounds = WireFormatNano.EMPTY_FLOAT_ARRAY;
        eyeFov = WireFormatNano.EMPTY_FLOAT_ARRAY;
        eyeType_ = 0;
        cachedSize = -1;
        return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
        // Optional scalars are emitted only when their presence bit is set, regardless of their
        // value.
        if ((bitField0_ & 0x00000001) != 0) {
          output.writeUInt64(1, nativePtr_);
        }
        // Repeated ints are written packed: tag 18 (field 2, length-delimited), then the byte
        // count, then each varint with no per-element tag. The byte count has to be summed first
        // because it comes before the data.
        if (textureSize != null && textureSize.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < textureSize.length; i++) {
            int element = textureSize[i];
            dataSize += CodedOutputByteBufferNano
                .computeInt32SizeNoTag(element);
          }
          output.writeRawVarint32(18);
          output.writeRawVarint32(dataSize);
          for (int i = 0; i < textureSize.length; i++) {
            output.writeInt32NoTag(textureSize[i]);
          }
        }
        if (eyeViewportBounds != null && eyeViewportBounds.length > 0) {
          // Floats are fixed 4-byte values, so the packed payload length is simply 4 per element;
          // three bounds give 12 bytes.
          int dataSize = 4 * eyeViewportBounds.length;
          output.writeRawVarint32(26);
          output.writeRawVarint32(dataSize);
          for (int i = 0; i < eyeViewportBounds.length; i++) {
            output.writeFloatNoTag(eyeViewportBounds[i]);
          }
        }
        if (eyeFov != null && eyeFov.length > 0) {
          int dataSize = 4 * eyeFov.length;
          output.writeRawVarint32(34);
          output.writeRawVarint32(dataSize);
          for (int i = 0; i < eyeFov.length; i++) {
            output.writeFloatNoTag(eyeFov[i]);
          }
        }
        if ((bitField0_ & 0x00000002) != 0) {
          output.writeInt32(5, eyeType_);
        }
        super.writeTo(output);
      }

      @Override
      protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if ((bitField0_ & 0x00000001) != 0) {
          size += CodedOutputByteBufferNano
              .computeUInt64Size(1, nativePtr_);
        }
        if (textureSize != null && textureSize.length > 0) {
          int dataSize = 0;
          for (int i = 0; i < textureSize.length; i++) {
            int element = textureSize[i];
            // Varint sizes depend on the value; a negative int32 is encoded as a ten-byte varint.
            dataSize += CodedOutputByteBufferNano
                .computeInt32SizeNoTag(element);
          }
          size += dataSize;
          // Adds one byte for the tag, since 18, 26 and 34 each fit in a single varint byte, plus
          // the varint holding the payload length. For textureSize {1024, 768}, each value takes 2
          // bytes, so dataSize is 4 and the field costs 1 + 1 + 4 = 6 bytes.
          size += 1;
          size += CodedOutputByteBufferNano
              .computeRawVarint32Size(dataSize);
        }
        if (eyeViewportBounds != null && eyeViewportBounds.length > 0) {
          int dataSize = 4 * eyeViewportBounds.length;
          size += dataSize;
          size += 1;
          size += CodedOutputByteBufferNano
              .computeRawVarint32Size(dataSize);
        }
        if (eyeFov != null && eyeFov.length > 0) {
          // Four field-of-view floats give dataSize 16 and a field total of 1 + 1 + 16 = 18 bytes.
          int dataSize = 4 * eyeFov.length;
          size += dataSize;
          size += 1;
          size += CodedOutputByteBufferNano
              .computeRawVarint32Size(dataSize);
        }
        if ((bitField0_ & 0x00000002) != 0) {
          size += CodedOutputByteBufferNano
              .computeInt32Size(5, eyeType_);
        }
        return size;
      }

      @Override
      public RenderTextureParamsData mergeFrom(
              CodedInputByteBufferNano input)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
              }
              break;
            }
            // Tag 8 is field 1 as a varint. Reading it also sets the presence bit, so the value is
            // written back out.
            case 8: {
              nativePtr_ = input.readUInt64();
              bitField0_ |= 0x00000001;
              break;
            }
            // Tag 16 is field 2 in unpacked form, one varint per tag, and uses the same
            // run-counting and tag-consuming pattern as the list parser. Tag 18 below is the
            // packed form. Both append to the same array, so either encoding is accepted.
            case 16: {
              int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
              int i = textureSize == null ? 0 : textureSize.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(textureSize, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.readInt32();
                input.readTag();
              }
              newArray[i] = input.readInt32();
              textureSize = newArray;
              break;
            }
            case 18: {
              // Packed varints have no fixed width, so the payload is scanned once within a pushed
              // limit to count the elements, then rewound and read again into the sized array.
              // popLimit restores the outer limit once the payload is consumed.
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              int arrayLength = 0;
              int startPos = input.getPosition();
              while (input.getBytesUntilLimit() > 0) {
                input.readInt32();
                arrayLength++;
              }
              input.rewindToPosition(startPos);
              int i = textureSize == null ? 0 : textureSize.length;
              int[] newArray = new int[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(textureSize, 0, newArray, 0, i);
              }
              for (; i < newArray.length; i++) {
                newArray[i] = input.readInt32();
              }
              textureSize = newArray;
              input.popLimit(limit);
              break;
            }
            case 26: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              // Packed floats are 4 bytes each, so the count comes straight from the length: a
              // 16-byte payload yields 4 values.
              int arrayLength = length / 4;
              int i = eyeViewportBounds == null ? 0 : eyeViewportBounds.length;
              float[] newArray = new float[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(eyeViewportBounds, 0, newArray, 0, i);
              }
              for (; i < newArray.length; i++) {
                newArray[i] = input.readFloat();
              }
              eyeViewportBounds = newArray;
              input.popLimit(limit);
              break;
            }
            // Tag 29 is field 3 with the fixed 32-bit wire type, one float per tag; the appending
            // logic matches the other unpacked cases.
            case 29: {
              int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 29);
              int i = eyeViewportBounds == null ? 0 : eyeViewportBounds.length;
              float[] newArray = new float[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(eyeViewportBounds, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.readFloat();
                input.readTag();
              }
              newArray[i] = input.readFloat();
              eyeViewportBounds = newArray;
              break;
            }
            // Tag 34 is the packed form of field 4, eyeFov, handled like the packed viewport
            // bounds.
            case 34: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              int arrayLength = length / 4;
              int i = eyeFov == null ? 0 : eyeFov.length;
              float[] newArray = new float[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(eyeFov, 0, newArray, 0, i);
              }
              for (; i < newArray.length; i++) {
                newArray[i] = input.readFloat();
              }
              eyeFov = newArray;
              input.popLimit(limit);
              break;
            }
            // Tag 37 is field 4 as unpacked fixed 32-bit floats, one per tag.
            case 37: {
              int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 37);
              int i = eyeFov == null ? 0 : eyeFov.length;
              float[] newArray = new float[i + arrayLength];
              if (i != 0) {
                java.lang.System.arraycopy(eyeFov, 0, newArray, 0, i);
              }
              for (; i < newArray.length - 1; i++) {
                newArray[i] = input.readFloat();
                input.readTag();
              }
              newArray[i] = input.readFloat();
              eyeFov = newArray;
              break;
            }
            // Tag 40 is field 5 as a varint; setting bit 0x2 records that eyeType was present.
            case 40: {
              eyeType_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            }
          }
        }
      }

      public static RenderTextureParamsData parseFrom(
          byte[] data)
          throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RenderTextureParamsData(), data);
      }

      public static RenderTextureParamsData parseFrom(CodedInputByteBufferNano input)
          throws java.io.IOException {
        return new RenderTextureParamsData().mergeFrom(input);
      }
    }
  }
}
