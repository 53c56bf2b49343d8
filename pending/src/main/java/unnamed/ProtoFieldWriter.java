/*
 * Adapts a ProtoEncoder to the FieldWriter interface, writing scalar, list, message and group
 * fields in protobuf wire format. Scalars map directly to encoder calls. Floats and doubles are
 * sent as raw bit patterns, and sint values are ZigZag-mapped first. Each list is written either
 * as one length-delimited packed field, whose byte length is summed before any element is written,
 * or as one tagged field per element. The constructor stores the instance in the encoder's
 * fieldWriter, which getInstance returns and through which nested messages and groups are written.
 */
package unnamed;

import java.util.List;

public final class ProtoFieldWriter implements
    FieldWriter {
  public final ProtoEncoder writer;

  /**
   * Reuses the writer already stored on the encoder. Because the constructor stores itself there,
   * repeated calls for one encoder give back one instance.
   */
  public static ProtoFieldWriter getInstance(ProtoEncoder writer) {
    if (writer.fieldWriter != null) {
      return writer.fieldWriter;
    }
    return new ProtoFieldWriter(writer);
  }

  public ProtoFieldWriter(ProtoEncoder writer) {
    Checks.checkNotNull(writer, "output");
    this.writer = writer;
    // This binding is what getInstance, writeMessage and writeGroup read back from the encoder.
    this.writer.fieldWriter = this;
  }

  @Override
  public void writeDouble(int fieldNumber, double value) {
    // A double is sent as its raw 64-bit IEEE pattern in a fixed 8-byte field. Using the raw bits
    // keeps NaN payloads unchanged.
    writer.writeFixed64(fieldNumber, Double.doubleToRawLongBits(value));
  }

  @Override
  public void writeFloat(int fieldNumber, float value) {
    writer.writeFixed32(fieldNumber, Float.floatToRawIntBits(value));
  }

  @Override
  public void writeUInt64(int fieldNumber, long value) {
    writer.writeUInt64(fieldNumber, value);
  }

  @Override
  public void writeInt64(int fieldNumber, long value) {
    // int64 shares the uint64 varint, so a negative value goes out as its 64-bit two's-complement
    // pattern.
    writer.writeUInt64(fieldNumber, value);
  }

  @Override
  public void writeInt32(int fieldNumber, int value) {
    writer.writeInt32(fieldNumber, value);
  }

  @Override
  public void writeFixed64(int fieldNumber, long value) {
    writer.writeFixed64(fieldNumber, value);
  }

  @Override
  public void writeFixed32(int fieldNumber, int value) {
    writer.writeFixed32(fieldNumber, value);
  }

  @Override
  public void writeBool(int fieldNumber, boolean value) {
    writer.writeBool(fieldNumber, value);
  }

  @Override
  public void writeString(int fieldNumber, String value) {
    writer.writeString(fieldNumber, value);
  }

  @Override
  public void writeBytes(int fieldNumber, ProtoBytes value) {
    writer.writeBytes(fieldNumber, value);
  }

  @Override
  public void writeUInt32(int fieldNumber, int value) {
    writer.writeUInt32(fieldNumber, value);
  }

  @Override
  public void writeEnum(int fieldNumber, int value) {
    // Enum values are written exactly like int32.
    writer.writeInt32(fieldNumber, value);
  }

  @Override
  public void writeSFixed32(int fieldNumber, int value) {
    // sfixed32 and fixed32 share the same 4 bytes on the wire; only how a reader interprets them
    // differs.
    writer.writeFixed32(fieldNumber, value);
  }

  @Override
  public void writeSFixed64(int fieldNumber, long value) {
    writer.writeFixed64(fieldNumber, value);
  }

  /**
   * value >> 31 is 0 for non-negative values and -1 for negative ones, so 0→0, -1→1, 1→2 and -2→3.
   * Small values of either sign therefore stay short varints.
   */
  @Override
  public void writeSInt32(int fieldNumber, int value) {
    // ZigZag encoding
    writer.writeUInt32(fieldNumber, (value >> 31) ^ (value + value));
  }

  /**
   * The same mapping in 64 bits, using the sign bit spread by >> 63.
   */
  @Override
  public void writeSInt64(int fieldNumber, long value) {
    // ZigZag encoding
    writer.writeUInt64(fieldNumber, (value >> 63) ^ (value + value));
  }

  @Override
  public void writeMessage(int fieldNumber, Object value, MessageCodec schema) {
    ProtoMessage message = (ProtoMessage) value;
    // The cast requires an ArrayProtoEncoder; any other encoder type throws ClassCastException
    // here.
    ArrayProtoEncoder output = (ArrayProtoEncoder) writer;
    // Tag with wire type 2 (length-delimited), then the message size.
    output.writeUInt32NoTag(fieldNumber << 3 | 2);
    BaseProtoMessage baseMessage = (BaseProtoMessage) message;
    // -1 means no size is cached yet. The schema computes it once and it is stored on the message,
    // because the length prefix has to be written before the body.
    int size = baseMessage.getCachedSize();
    if (size == -1) {
      size = schema.getSerializedSize(baseMessage);
      baseMessage.setCachedSize(size);
    }
    output.writeUInt32NoTag(size);
    // The body goes through the field writer bound to the encoder, so nested fields land in the
    // same output.
    schema.writeTo(message, output.fieldWriter);
  }

  @Override
  public void writeGroup(int fieldNumber, Object value, MessageCodec schema) {
    ProtoMessage message = (ProtoMessage) value;
    // Wire types 3 and 4 start and end a group.
    writer.writeTag(fieldNumber, 3);
    // A group has no length prefix; the end tag with the same field number closes it.
    schema.writeTo(message, writer.fieldWriter);
    writer.writeTag(fieldNumber, 4);
  }

  @Override
  @Deprecated
  public void writeStartGroup(int fieldNumber) {
    // Lets a caller write group contents itself between a start tag and a matching writeEndGroup.
    writer.writeTag(fieldNumber, 3);
  }

  @Override
  @Deprecated
  public void writeEndGroup(int fieldNumber) {
    writer.writeTag(fieldNumber, 4);
  }

  @Override
  public void writeInt32List(int fieldNumber, List<Integer> value, boolean packed) {
    // Packed form is one tag with wire type 2, a varint byte count, then the values without tags.
    // The count must be exact, because a reader uses it to find where the field ends. Unpacked
    // form repeats the tag for each element. An empty packed list still writes a tag and a zero
    // length.
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // Sizes are summed with the same varint rule as the encoding that follows. For example,
        // values 1 and 300 give 1 + 2 = 3 bytes.
        totalDataBytes += ProtoEncoder.computeInt32SizeNoTag(value.get(j));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeInt32NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeInt32(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeFixed64List(int fieldNumber, List<Long> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // Fixed64 values are always 8 bytes, so three elements give a length of 24.
        totalDataBytes += 8;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeFixed64NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed64(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeFixed32List(int fieldNumber, List<Integer> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // Fixed32 values are always 4 bytes each.
        totalDataBytes += 4;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeFixed32NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed32(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeUInt64List(int fieldNumber, List<Long> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // uint64 lists use varint sizes and the same encoding as single uint64 fields.
        totalDataBytes += ProtoEncoder.computeUInt64SizeNoTag(value.get(j));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeUInt64NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeUInt64(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeInt64List(int fieldNumber, List<Long> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // int64 lists are sized and written exactly like uint64 lists.
        totalDataBytes += ProtoEncoder.computeUInt64SizeNoTag(value.get(j));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeUInt64NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeUInt64(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeFloatList(int fieldNumber, List<Float> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        totalDataBytes += 4;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        // Floats are packed as raw 32-bit patterns, 4 bytes each.
        writer.writeFixed32NoTag(Float.floatToRawIntBits(value.get(i)));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed32(fieldNumber, Float.floatToRawIntBits(value.get(i)));
      }
    }
  }

  @Override
  public void writeDoubleList(int fieldNumber, List<Double> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        totalDataBytes += 8;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        // Doubles are packed as raw 64-bit patterns, 8 bytes each.
        writer.writeFixed64NoTag(Double.doubleToRawLongBits(value.get(i)));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed64(fieldNumber, Double.doubleToRawLongBits(value.get(i)));
      }
    }
  }

  @Override
  public void writeBoolList(int fieldNumber, List<Boolean> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // Each bool takes one byte, so the length equals the element count.
        totalDataBytes += 1;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        // true is written as 1 and false as 0.
        writer.writeBoolNoTag(value.get(i) ? (byte) 1 : 0);
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeBool(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeBytesList(int fieldNumber, List<ProtoBytes> value) {
    // Bytes fields are never packed; each element gets its own tagged, length-prefixed field.
    for (int i = 0; i < value.size(); ++i) {
      writer.writeBytes(fieldNumber, value.get(i));
    }
  }

  @Override
  public void writeUInt32List(int fieldNumber, List<Integer> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // uint32 lists are sized per element with the varint rule.
        totalDataBytes += ProtoEncoder.computeUInt32SizeNoTag(value.get(j));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeUInt32NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeUInt32(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeSFixed32List(int fieldNumber, List<Integer> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // sfixed32 elements take 4 bytes each, the same as fixed32.
        totalDataBytes += 4;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeFixed32NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed32(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeSFixed64List(int fieldNumber, List<Long> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // sfixed64 elements take 8 bytes each.
        totalDataBytes += 8;
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeFixed64NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeFixed64(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeSInt32List(int fieldNumber, List<Integer> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        int element = value.get(j);
        // The size is taken from the ZigZag-mapped value that the loop below writes. For example,
        // -2 maps to 3 and needs 1 byte.
        totalDataBytes +=
            ProtoEncoder.computeUInt32SizeNoTag((element >> 31) ^ (element + element));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        int element = value.get(i);
        writer.writeUInt32NoTag(
            (element >> 31) ^ (element + element));
      }
    } else {
      for (; i < value.size(); ++i) {
        int element = value.get(i);
        writer.writeUInt32(fieldNumber,
            (element >> 31) ^ (element + element));
      }
    }
  }

  @Override
  public void writeSInt64List(int fieldNumber, List<Long> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        long element = value.get(j);
        // Same as the 32-bit case, mapped with >> 63 before sizing.
        totalDataBytes +=
            ProtoEncoder.computeUInt64SizeNoTag((element >> 63) ^ (element + element));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        long element = value.get(i);
        writer.writeUInt64NoTag(
            (element >> 63) ^ (element + element));
      }
    } else {
      for (; i < value.size(); ++i) {
        long element = value.get(i);
        writer.writeUInt64(fieldNumber,
            (element >> 63) ^ (element + element));
      }
    }
  }

  @Override
  public void writeEnumList(int fieldNumber, List<Integer> value, boolean packed) {
    int i = 0;
    if (packed) {
      writer.writeTag(fieldNumber, 2);
      int totalDataBytes = 0;
      for (int j = 0; j < value.size(); ++j) {
        // Enum lists are sized and written exactly like int32 lists.
        totalDataBytes += ProtoEncoder.computeInt32SizeNoTag(value.get(j));
      }
      writer.writeUInt32NoTag(totalDataBytes);
      for (; i < value.size(); ++i) {
        writer.writeInt32NoTag(value.get(i));
      }
    } else {
      for (; i < value.size(); ++i) {
        writer.writeInt32(fieldNumber, value.get(i));
      }
    }
  }

  @Override
  public void writeStringOrBytesList(int fieldNumber, List<String> value) {
    // Each raw element is written in the form it is held, String or ProtoBytes. Both use the
    // length-delimited wire type under the same field number, so the output reads the same either
    // way.
    if (value instanceof RawStringList) {
      final RawStringList lazyList = (RawStringList) value;
      for (int i = 0; i < value.size(); i++) {
        final Object raw = lazyList.getRaw(i);
        if (raw instanceof String) {
          writer.writeString(fieldNumber, (String) raw);
        } else {
          writer.writeBytes(fieldNumber, (ProtoBytes) raw);
        }
      }
    } else {
      // Any other list is written element by element as strings.
      for (int i = 0; i < value.size(); i++) {
        writer.writeString(fieldNumber, value.get(i));
      }
    }
  }
}
