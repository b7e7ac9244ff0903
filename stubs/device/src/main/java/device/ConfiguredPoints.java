/*
 * Stand-in for the gateway devices (SE5901 protocol gateways) that the eNode Designer discovers and
 * configures; the real devices are not available here. It binds only the loopback addresses given.
 */
package device;

import enode.common.datapoint.ENodeDataPointDataType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The data points of the configuration last sent to the device over FTP: the newer of the FTP folders
 * {@code /Config} and {@code /home/Config}. The device database holds the REAL points listed in the protocol
 * modules' own files, {@code CFG/<name>.CFG} with one {@code [Point<n>]} section per point
 * ({@code Kind=REAL}, {@code ID=<device ID>,<object class>,<object number>}, {@code Range=<n>}), as the sample
 * protocol module writes them, numbered consecutively per device and class (see {@link #compact}). When no
 * such point is found, the points come from {@code CFG/CFE.CFG} as
 * ENodeConfigurationGenerator writes it: after the {@code [FFB3]} line the 4th {@code ParameterValue} is the
 * device (CFE) number and the 21st to 36th are the highest object number per object class 1..16; points are
 * then numbered from 100 (the first automatically assigned object number) to that highest number, for the
 * classes that are data types (1..11). {@code DatabaseHash} is the file the designer sent.
 */
final class ConfiguredPoints
{
    /** First object number the designer assigns automatically (ENodeDataPointsDatabase). */
    private static final int FIRST_OBJECT_NUMBER = 100;

    private final Path directory;

    private final List<Point> points;

    private final String source;

    private final String databaseHash;

    private ConfiguredPoints(final Path directory, final List<Point> points, final String source, final String databaseHash)
    {
        this.directory = directory;
        this.points = points;
        this.source = source;
        this.databaseHash = databaseHash;
    }

    /** The configuration in the FTP home; empty when none has been sent (or it cannot be read). */
    static ConfiguredPoints read(final Path ftpHome)
    {
        final Path directory = newest(ftpHome.resolve("Config"), ftpHome.resolve("home").resolve("Config"));
        if (directory == null)
        {
            return new ConfiguredPoints(null, List.of(), "", "");
        }
        try
        {
            final Path hashFile = directory.resolve("DatabaseHash");
            final String hash = Files.isRegularFile(hashFile) ? Files.readString(hashFile).trim() : "";
            final List<Point> points = new ArrayList<>();
            final List<String> sources = new ArrayList<>();
            final Path cfgDirectory = directory.resolve("CFG");
            if (Files.isDirectory(cfgDirectory))
            {
                try (Stream<Path> files = Files.list(cfgDirectory))
                {
                    for (Path file : files.filter(f -> f.getFileName().toString().toUpperCase(Locale.ROOT).endsWith(".CFG"))
                            .sorted().collect(Collectors.toList()))
                    {
                        if (readModulePoints(Files.readAllLines(file, StandardCharsets.ISO_8859_1), points))
                        {
                            sources.add(file.getFileName().toString());
                        }
                    }
                }
                compact(points);
            }
            final Path cfe = cfgDirectory.resolve("CFE.CFG");
            if (points.isEmpty() && Files.isRegularFile(cfe))
            {
                readCFEPoints(Files.readAllLines(cfe, StandardCharsets.ISO_8859_1), points);
                sources.add("CFE.CFG");
            }
            return new ConfiguredPoints(directory, Collections.unmodifiableList(points), String.join(", ", sources), hash);
        }
        catch (IOException | RuntimeException e)
        {
            return new ConfiguredPoints(directory, List.of(), "unreadable: " + e, "");
        }
    }

    /** Adds the REAL points of a module file's [Point...] sections; whether there was one. */
    private static boolean readModulePoints(final List<String> lines, final List<Point> points)
    {
        final int before = points.size();
        Map<String, String> section = null;
        for (String line : lines)
        {
            if (line.startsWith("["))
            {
                addModulePoint(section, points);
                section = line.startsWith("[Point") ? new HashMap<>() : null;
            }
            else if (section != null && line.indexOf('=') > 0)
            {
                section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        addModulePoint(section, points);
        return points.size() > before;
    }

    private static void addModulePoint(final Map<String, String> section, final List<Point> points)
    {
        if (section == null || !"REAL".equals(section.get("Kind")) || section.getOrDefault("ID", "").isEmpty())
        {
            return;
        }
        final String[] id = section.get("ID").split(",");
        final ENodeDataPointDataType type = ENodeDataPointDataType.fromBinary(Integer.parseInt(id[1].trim()));
        final int range = Integer.parseInt(section.getOrDefault("Range", "1"));
        for (int offset = 0; type != null && offset < Math.max(range, 1); offset++)
        {
            points.add(new Point(Integer.parseInt(id[0].trim()), type, Integer.parseInt(id[2].trim()) + offset));
        }
    }

    /**
     * Numbers the objects of each device and class consecutively from the lowest object number, as the device
     * database holds them: the designer's mapping object numbers (ENodeDataPointsDatabase.calculateMappingObjectNumber),
     * whose highest per class CFE.CFG carries, while the module files give the points' own object numbers.
     */
    private static void compact(final List<Point> points)
    {
        points.sort(Comparator.comparingInt(Point::getDeviceID).thenComparingInt(p -> p.getType().getBinaryObjectClass())
                .thenComparingInt(Point::getObjectNumber));
        for (int i = 1; i < points.size(); i++)
        {
            final Point previous = points.get(i - 1);
            final Point point = points.get(i);
            if (point.getDeviceID() == previous.getDeviceID() && point.getType() == previous.getType())
            {
                points.set(i, new Point(point.getDeviceID(), point.getType(), previous.getObjectNumber() + 1));
            }
        }
    }

    /** Adds points numbered from 100 to the highest object number of each data type class in CFE.CFG. */
    private static void readCFEPoints(final List<String> lines, final List<Point> points)
    {
        final List<String> values = new ArrayList<>();
        boolean inSection = false;
        for (String line : lines)
        {
            if (line.startsWith("[FFB3]"))
            {
                inSection = true;
            }
            else if (line.startsWith("[AAA5]"))
            {
                inSection = false;
            }
            else if (inSection && line.startsWith("ParameterValue="))
            {
                values.add(line.substring("ParameterValue=".length()).trim());
            }
        }
        if (values.size() < 36)
        {
            return;
        }
        final int deviceID = Integer.parseInt(values.get(3));
        for (int objectClass = 1; objectClass <= 11; objectClass++)
        {
            final int highest = Integer.parseInt(values.get(19 + objectClass));
            for (int objectNumber = FIRST_OBJECT_NUMBER; objectNumber <= highest; objectNumber++)
            {
                points.add(new Point(deviceID, ENodeDataPointDataType.fromBinary(objectClass), objectNumber));
            }
        }
    }

    /** Of the two folders, the one holding the most recently written file; null when both are empty. */
    private static Path newest(final Path first, final Path second)
    {
        final long firstTime = lastWritten(first);
        final long secondTime = lastWritten(second);
        if (firstTime == 0 && secondTime == 0)
        {
            return null;
        }
        return firstTime >= secondTime ? first : second;
    }

    private static long lastWritten(final Path directory)
    {
        if (!Files.isDirectory(directory))
        {
            return 0;
        }
        try (Stream<Path> files = Files.walk(directory))
        {
            return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().lastModified()).max().orElse(0);
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    List<Point> getPoints()
    {
        return points;
    }

    /** One line for the log and the status page. */
    String describe()
    {
        if (directory == null)
        {
            return "no configuration received";
        }
        return points.size() + " points from "
                + (directory.getParent().getFileName().toString().equals("home") ? "/home/Config" : "/Config")
                + (source.isEmpty() ? "" : " (" + source + ")")
                + ", DatabaseHash " + (databaseHash.isEmpty() ? "none" : databaseHash);
    }

    /** A point as the device database knows it: device ID, data type (object class) and object number. */
    static final class Point
    {
        private final int deviceID;

        private final ENodeDataPointDataType type;

        private final int objectNumber;

        Point(final int deviceID, final ENodeDataPointDataType type, final int objectNumber)
        {
            this.deviceID = deviceID;
            this.type = type;
            this.objectNumber = objectNumber;
        }

        int getDeviceID()
        {
            return deviceID;
        }

        ENodeDataPointDataType getType()
        {
            return type;
        }

        int getObjectNumber()
        {
            return objectNumber;
        }
    }
}
