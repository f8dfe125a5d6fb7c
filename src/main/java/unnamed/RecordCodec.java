package unnamed;

/**
 * Each writeX returns the offset just past what it wrote; each readX returns the record and leaves
 * the caller to advance the offset.
 */
public class RecordCodec
{
  public static int writePacketHeader3 (final PacketHeader3 source,
                                        byte[] target,
                                        int offset)
  {
    // Three ints give a 12-byte header.
    ByteUtil.writeInt (source.size, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.count, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.version, target, offset);
    offset += 4;

    return offset;
  }

  public static PacketHeader3 readPacketHeader3 (byte[] source,
                                                 int offset)
  {
    PacketHeader3 target = new PacketHeader3 ();

    target.size = ByteUtil.readInt (source, offset);
    offset += 4;
    target.count = ByteUtil.readInt (source, offset);
    offset += 4;
    target.version = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeAccountListRecord (final AccountListRecord source,
                                            byte[] target,
                                            int offset)
  {
    ByteUtil.writeShort (source.id, target, offset);
    offset += 2;
    ByteUtil.writeShort (source.count, target, offset);
    offset += 2;
    ByteUtil.writeShort ((short) source.itemSize, target, offset);
    offset += 2;
    ByteUtil.writeShort ((short) source.length, target, offset);
    offset += 2;

    return offset;
  }

  public static AccountListRecord readAccountListRecord (byte[] source,
                                                         int offset)
  {
    AccountListRecord target = new AccountListRecord ();

    target.id = ByteUtil.readShort (source, offset);
    offset += 2;
    target.count = ByteUtil.readShort (source, offset);
    offset += 2;
    // Unlike the other three fields, itemSize is read with readWord (unsigned), not readShort.
    target.itemSize = ByteUtil.readWord (source, offset);
    offset += 2;
    target.length = ByteUtil.readShort (source, offset);

    return target;
  }

  public static int writeSmallRecord (final SmallRecord source,
                                      byte[] target,
                                      int offset)
  {
    // id is an int but only its low byte is stored, so values outside -128..127 do not survive a
    // round trip.
    target[offset] = (byte) source.id; offset += 1;
    target[offset] = source.kind; offset += 1;
    target[offset] = source.level; offset += 1;
    target[offset] = source.mode; offset += 1;
    // Layout is 4 single bytes then two ints, 12 bytes in all, which matches SmallRecord.size().
    ByteUtil.writeInt (source.offset, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.length, target, offset);
    offset += 4;

    return offset;
  }

  public static SmallRecord readSmallRecord (byte[] source,
                                             int offset)
  {
    SmallRecord target = new SmallRecord ();

    target.id = source[offset]; offset += 1;
    target.kind = source[offset]; offset += 1;
    target.level = source[offset]; offset += 1;
    target.mode = source[offset]; offset += 1;
    target.offset = ByteUtil.readInt (source, offset);
    offset += 4;
    target.length = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeLargeRecord (final LargeRecord source,
                                      byte[] target,
                                      int offset)
  {
    // Layout is int, short, two bytes, int, int: 4+2+1+1+4+4 = 16 bytes, which matches
    // LargeRecord.size().
    ByteUtil.writeInt (source.address, target, offset);
    offset += 4;
    ByteUtil.writeShort (source.port, target, offset);
    offset += 2;
    target[offset] = source.type; offset += 1;
    target[offset] = source.flag; offset += 1;
    ByteUtil.writeInt (source.start, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.end, target, offset);
    offset += 4;

    return offset;
  }

  public static LargeRecord readLargeRecord (byte[] source,
                                             int offset)
  {
    LargeRecord target = new LargeRecord ();

    target.address = ByteUtil.readInt (source, offset);
    offset += 4;
    target.port = ByteUtil.readShort (source, offset);
    offset += 2;
    target.type = source[offset]; offset += 1;
    target.flag = source[offset]; offset += 1;
    target.start = ByteUtil.readInt (source, offset);
    offset += 4;
    target.end = ByteUtil.readInt (source, offset);

    return target;
  }

  public static FileHeaderV2 readFileHeaderV2 (byte[] source,
                                               int offset)
  {
    FileHeaderV2 target = new FileHeaderV2 ();

    // Layout is two ints, two shorts and an int, 16 bytes; FileHeader2 differs only in the last
    // field being a short (14 bytes).
    target.startTime = ByteUtil.readInt (source, offset);
    offset += 4;
    target.endTime = ByteUtil.readInt (source, offset);
    offset += 4;
    target.startDay = ByteUtil.readShort (source, offset);
    offset += 2;
    target.endDay = ByteUtil.readShort (source, offset);
    offset += 2;
    target.extra = ByteUtil.readInt (source, offset);

    return target;
  }

  public static FileHeader2 readFileHeader2 (byte[] source,
                                             int offset)
  {
    FileHeader2 target = new FileHeader2 ();

    target.startTime = ByteUtil.readInt (source, offset);
    offset += 4;
    target.endTime = ByteUtil.readInt (source, offset);
    offset += 4;
    target.startDay = ByteUtil.readShort (source, offset);
    offset += 2;
    target.endDay = ByteUtil.readShort (source, offset);
    offset += 2;
    // Here extra is a short, so this header is two bytes shorter than FileHeaderV2.
    target.extra = ByteUtil.readShort (source, offset);

    return target;
  }

  public static PacketHeader2 readPacketHeader2 (byte[] source,
                                                 int offset)
  {
    PacketHeader2 target = new PacketHeader2 ();

    target.key = ByteUtil.readInt (source, offset);
    offset += 4;
    target.valueSize = ByteUtil.readInt (source, offset);

    return target;
  }

  public static ChannelInfo readChannelInfo (byte[] source,
                                             int offset)
  {
    ChannelInfo target = new ChannelInfo ();

    target.index = ByteUtil.readInt (source, offset);
    offset += 4;

    // The number of ints read comes from the length of the preallocated values array, so the
    // record size is 4 + 4 * values.length.
    for (int i=0; i < target.values.length; ++i)
    {
      target.values[i] = ByteUtil.readInt (source, offset);
      offset += 4;
    }

    return target;
  }

  public static int writeRawBytes (final RawBytes source,
                                   byte[] target,
                                   int offset)
  {
    // Writes the whole data array; the written length is always data.length.
    ByteUtil.writeBytes (source.data, target, offset);
    offset += source.data.length;

    return offset;
  }

  public static RawBytes readRawBytes (byte[] source,
                                       int offset)
  {
    RawBytes target = new RawBytes ();

    // The byte count comes from the size of target.data as allocated by RawBytes, not from the
    // source.
    ByteUtil.copy (source, target.data, offset);
    offset += target.data.length;

    return target;
  }

  public static int writeBlobRecord (final BlobRecord source,
                                     byte[] target,
                                     int offset)
  {
    // Two ints then three byte arrays, each contributing its own length; the head, body and tail
    // arrays must match on both sides for the offsets to line up.
    ByteUtil.writeInt (source.first, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.second, target, offset);
    offset += 4;
    ByteUtil.writeBytes (source.head, target, offset);
    offset += source.head.length;
    ByteUtil.writeBytes (source.body, target, offset);
    offset += source.body.length;
    ByteUtil.writeBytes (source.tail, target, offset);
    offset += source.tail.length;

    return offset;
  }

  public static BlobRecord readBlobRecord (byte[] source,
                                           int offset)
  {
    BlobRecord target = new BlobRecord ();

    target.first = ByteUtil.readInt (source, offset);
    offset += 4;
    target.second = ByteUtil.readInt (source, offset);
    offset += 4;
    // Arrays are filled in place using the lengths they were allocated with.
    ByteUtil.copy (source, target.head, offset);
    offset += target.head.length;
    ByteUtil.copy (source, target.body, offset);
    offset += target.body.length;
    ByteUtil.copy (source, target.tail, offset);
    offset += target.tail.length;

    return target;
  }

  public static int writeByteBlob (final ByteBlob source,
                                   byte[] target,
                                   int offset)
  {
    ByteUtil.writeBytes (source.data, target, offset);
    offset += source.data.length;

    return offset;
  }

  public static ByteBlob readByteBlob (byte[] source,
                                       int offset)
  {
    ByteBlob target = new ByteBlob ();

    // Fills the preallocated data array; source must hold at least data.length bytes from offset.
    ByteUtil.copy (source, target.data, offset);
    offset += target.data.length;

    return target;
  }

  public static int writePaddedBlob (final PaddedBlob source,
                                     byte[] target,
                                     int offset)
  {
    ByteUtil.writeBytes (source.data, target, offset);
    offset += source.data.length;

    return offset;
  }

  public static PaddedBlob readPaddedBlob (byte[] source,
                                           int offset)
  {
    PaddedBlob target = new PaddedBlob ();

    ByteUtil.copy (source, target.data, offset);
    offset += target.data.length;

    return target;
  }

  public static IntRecord readIntRecord (byte[] source,
                                         int offset)
  {
    IntRecord target = new IntRecord ();

    // Eight ints, 32 bytes in all.
    target.first = ByteUtil.readInt (source, offset);
    offset += 4;
    target.second = ByteUtil.readInt (source, offset);
    offset += 4;
    target.third = ByteUtil.readInt (source, offset);
    offset += 4;
    target.fourth = ByteUtil.readInt (source, offset);
    offset += 4;
    target.fifth = ByteUtil.readInt (source, offset);
    offset += 4;
    target.sixth = ByteUtil.readInt (source, offset);
    offset += 4;
    target.seventh = ByteUtil.readInt (source, offset);
    offset += 4;
    target.eighth = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeAccountData (final AccountData source,
                                      byte[] target,
                                      int offset)
  {
    // Three ints then six longs then three byte arrays: 12 + 48 bytes before the arrays begin.
    ByteUtil.writeInt (source.userType, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.permissions, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.macBound, target, offset);
    offset += 4;
    ByteUtil.writeLong (source.recordChannels, target, offset);
    offset += 8;
    ByteUtil.writeLong (source.playbackChannels, target, offset);
    offset += 8;
    ByteUtil.writeLong (source.backupChannels, target, offset);
    offset += 8;
    ByteUtil.writeLong (source.ptzChannels, target, offset);
    offset += 8;
    ByteUtil.writeLong (source.remoteLiveviewChannels, target, offset);
    offset += 8;
    ByteUtil.writeLong (source.liveviewChannels, target, offset);
    offset += 8;
    ByteUtil.writeBytes (source.name, target, offset);
    offset += source.name.length;
    ByteUtil.writeBytes (source.password, target, offset);
    offset += source.password.length;
    ByteUtil.writeBytes (source.mac, target, offset);
    offset += source.mac.length;

    return offset;
  }

  public static AccountData readAccountData (byte[] source,
                                             int offset)
  {
    AccountData target = new AccountData ();

    target.userType = ByteUtil.readInt (source, offset);
    offset += 4;
    target.permissions = ByteUtil.readInt (source, offset);
    offset += 4;
    target.macBound = ByteUtil.readInt (source, offset);
    offset += 4;
    target.recordChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    target.playbackChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    target.backupChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    target.ptzChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    target.remoteLiveviewChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    target.liveviewChannels = ByteUtil.readLong (source, offset);
    offset += 8;
    // The three trailing arrays are read with the lengths AccountData allocates, in the same order
    // as writeAccountData.
    ByteUtil.copy (source, target.name, offset);
    offset += target.name.length;
    ByteUtil.copy (source, target.password, offset);
    offset += target.password.length;
    ByteUtil.copy (source, target.mac, offset);
    offset += target.mac.length;

    return target;
  }

  public static ScheduleData readScheduleData (byte[] source,
                                               int offset)
  {
    ScheduleData target = new ScheduleData ();

    // The buffer comes first here, so every later field's position depends on buffer.length.
    ByteUtil.copy (source, target.buffer, offset);
    offset += target.buffer.length;
    target.type = ByteUtil.readInt (source, offset);
    offset += 4;
    target.size = ByteUtil.readInt (source, offset);
    offset += 4;
    target.count = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeShortHeader (final ShortHeader source,
                                      byte[] target,
                                      int offset)
  {
    // Two shorts and an int, 8 bytes.
    ByteUtil.writeShort (source.major, target, offset);
    offset += 2;
    ByteUtil.writeShort (source.minor, target, offset);
    offset += 2;
    ByteUtil.writeInt (source.count, target, offset);
    offset += 4;

    return offset;
  }

  public static ShortHeader readShortHeader (byte[] source,
                                             int offset)
  {
    ShortHeader target = new ShortHeader ();

    target.major = ByteUtil.readShort (source, offset);
    offset += 2;
    target.minor = ByteUtil.readShort (source, offset);
    offset += 2;
    target.count = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeThumbnail (final Thumbnail source,
                                    byte[] target,
                                    int offset)
  {
    // Width and height are stored ahead of the pixel data; the data length is fixed by the
    // Thumbnail array, not derived from width and height.
    ByteUtil.writeShort (source.width, target, offset);
    offset += 2;
    ByteUtil.writeShort (source.height, target, offset);
    offset += 2;
    ByteUtil.writeBytes (source.data, target, offset);
    offset += source.data.length;

    return offset;
  }

  public static Thumbnail readThumbnail (byte[] source,
                                         int offset)
  {
    Thumbnail target = new Thumbnail ();

    target.width = ByteUtil.readShort (source, offset);
    offset += 2;
    target.height = ByteUtil.readShort (source, offset);
    offset += 2;
    ByteUtil.copy (source, target.data, offset);
    offset += target.data.length;

    return target;
  }

  public static int writeAreaPoint (final AreaPoint source,
                                    byte[] target,
                                    int offset)
  {
    ByteUtil.writeInt (source.index, target, offset);
    offset += 4;
    ByteUtil.writeInt (source.pointCount, target, offset);
    offset += 4;
    // The name sits between pointCount and pointOffset, so pointOffset's position shifts with
    // name.length.
    ByteUtil.writeBytes (source.name, target, offset);
    offset += source.name.length;
    ByteUtil.writeInt (source.pointOffset, target, offset);
    offset += 4;

    return offset;
  }

  public static AreaPoint readAreaPoint (byte[] source,
                                         int offset)
  {
    AreaPoint target = new AreaPoint ();

    target.index = ByteUtil.readInt (source, offset);
    offset += 4;
    target.pointCount = ByteUtil.readInt (source, offset);
    offset += 4;
    ByteUtil.copy (source, target.name, offset);
    offset += target.name.length;
    target.pointOffset = ByteUtil.readInt (source, offset);

    return target;
  }

  public static int writeStatusBytes (final StatusBytes source,
                                      byte[] target,
                                      int offset)
  {
    target[offset] = source.type; offset += 1;
    target[offset] = source.state; offset += 1;
    ByteUtil.writeShort (source.interval, target, offset);
    offset += 2;

    return offset;
  }

  public static StatusBytes readStatusBytes (byte[] source,
                                             int offset)
  {
    StatusBytes target = new StatusBytes ();

    target.type = source[offset]; offset += 1;
    target.state = source[offset]; offset += 1;
    // Two bytes then a short: 4 bytes in all.
    target.interval = ByteUtil.readShort (source, offset);
    return target;
  }

  public static int writeByteQuad (final ByteQuad source,
                                   byte[] target,
                                   int offset)
  {
    // Four single bytes, 4 bytes in all.
    target[offset] = source.first; offset += 1;
    target[offset] = source.second; offset += 1;
    target[offset] = source.third; offset += 1;
    target[offset] = source.fourth; offset += 1;

    return offset;
  }

  public static int writeCounter (final Counter source,
                                  byte[] target,
                                  int offset)
  {
    ByteUtil.writeInt (source.value, target, offset);
    offset += 4;

    return offset;
  }

  public static ByteQuad readByteQuad (byte[] source,
                                       int offset)
  {
    ByteQuad target = new ByteQuad ();

    target.first = source[offset]; offset += 1;
    target.second = source[offset]; offset += 1;
    target.third = source[offset]; offset += 1;
    target.fourth = source[offset]; offset += 1;

    return target;
  }

  public static Counter readCounter (byte[] source,
                                     int offset)
  {
    Counter target = new Counter ();

    target.value = ByteUtil.readInt (source, offset);
    offset += 4;

    return target;
  }

  public static ConfigBlock readConfigBlock (byte[] source,
                                             int offset)
  {
    ConfigBlock target = new ConfigBlock ();

    target.offset = ByteUtil.readInt (source, offset);
    offset += 4;
    target.length = ByteUtil.readInt (source, offset);
    offset += 4;

    // The two ints read before the payload are not used to size it; the payload length is that of
    // the preallocated array.
    ByteUtil.copy (source, target.payload, offset);
    offset += target.payload.length;

    return target;
  }

  public static int writeBlobRecord2 (final BlobRecord2 source,
                                      byte[] target,
                                      int offset)
  {
    ByteUtil.writeShort (source.rows, target, offset);
    offset += 2;
    ByteUtil.writeShort (source.columns, target, offset);
    offset += 2;
    ByteUtil.writeBytes (source.data, target, offset);
    offset += source.data.length;

    return offset;
  }

  public static BlobRecord2 readBlobRecord2 (byte[] source,
                                             int offset)
  {
    BlobRecord2 target = new BlobRecord2 ();

    target.rows = ByteUtil.readShort (source, offset);
    offset += 2;
    target.columns = ByteUtil.readShort (source, offset);
    offset += 2;
    ByteUtil.copy (source, target.data, offset);
    offset += target.data.length;

    return target;
  }

  public static int writeAreaSettings (final AreaSettings source,
                                       byte[] target,
                                       int offset)
  {
    ByteUtil.writeInt (source.sensitivity, target, offset);
    offset += 4;
    // The grid is written directly after the 4-byte sensitivity, and its returned offset is
    // carried through.
    offset = writeBlobRecord2 (source.area, target, offset);

    return offset;
  }

  public static AreaSettings readAreaSettings (byte[] source,
                                               int offset)
  {
    AreaSettings target = new AreaSettings ();

    target.sensitivity = ByteUtil.readInt (source, offset);
    offset += 4;
    target.area = readBlobRecord2 (source, offset);
    // Advances by BlobRecord2.size() rather than by the bytes actually read, so that size must
    // equal 4 plus the data length.
    offset += BlobRecord2.size ();

    return target;
  }

  public static int writeChannelTrigger (ChannelTrigger source,
                                         byte[] target,
                                         int offset)
  {
    // Six single bytes and two padding bytes, 8 bytes in all.
    target[offset] = source.presetMode; offset += 1;
    target[offset] = source.presetValue; offset += 1;
    target[offset] = source.cruiseMode; offset += 1;
    target[offset] = source.cruiseValue; offset += 1;
    target[offset] = source.trackMode; offset += 1;
    target[offset] = source.trackValue; offset += 1;
    offset += 2; // two padding bytes

    return offset;
  }

  public static ChannelTrigger readChannelTrigger (byte[] source,
                                                   int offset)
  {
    ChannelTrigger target = new ChannelTrigger ();

    target.presetMode = source[offset]; offset += 1;
    target.presetValue = source[offset]; offset += 1;
    target.cruiseMode = source[offset]; offset += 1;
    target.cruiseValue = source[offset]; offset += 1;
    target.trackMode = source[offset]; offset += 1;
    target.trackValue = source[offset]; offset += 1;
    offset += 2; // two padding bytes

    return target;     
  }

  public static int writeWeekSchedule (final WeekSchedule source,
                                       byte[] target,
                                       int offset)
  {
    for (int i = 0; i < source.days.length; ++i)
    {
      // Each day is written as a LongBlock, 192 bytes apiece.
      offset = RecordCodec.writeLongBlock (source.days[i], target, offset);
    }

    return offset;
  }

  public static WeekSchedule readWeekSchedule (byte[] source,
                                               int offset)
  {
    WeekSchedule target = new WeekSchedule ();

    for (int i = 0; i < target.days.length; ++i)
    {
      target.days[i] = RecordCodec.readLongBlock (source, offset);
      // Steps by the fixed LongBlock.size(), which must match what readLongBlock consumes.
      offset += LongBlock.size ();
    }

    return target;
  }

  public static int writeLongBlock (final LongBlock source,
                                    byte[] target,
                                    int offset)
  {
    // Each long takes 8 bytes; with 24 values that is 192 bytes.
    for (int i = 0; i < source.values.length; ++i)
    {
      ByteUtil.writeLong (source.values[i], target, offset);
      offset += 8;
    }

    return offset;
  }

  public static LongBlock readLongBlock (byte[] source,
                                         int offset)
  {
    LongBlock target = new LongBlock ();

    for (int i = 0; i < target.values.length; ++i)
    {
      target.values[i] = ByteUtil.readLong (source, offset);
      offset += 8;
    }

    return target;
  }

  public static LongRecord readLongRecord (byte[] source,
                                           int offset)
  {
    LongRecord target = new LongRecord ();

    // One int followed by six longs, 4 + 48 = 52 bytes.
    target.first = ByteUtil.readInt (source, offset);
    offset += 4;
    target.second = ByteUtil.readLong (source, offset);
    offset += 8;
    target.third = ByteUtil.readLong (source, offset);
    offset += 8;
    target.fourth = ByteUtil.readLong (source, offset);
    offset += 8;
    target.fifth = ByteUtil.readLong (source, offset);
    offset += 8;
    target.sixth = ByteUtil.readLong (source, offset);
    offset += 8;
    target.seventh = ByteUtil.readLong (source, offset);

    return target;
  }
}
