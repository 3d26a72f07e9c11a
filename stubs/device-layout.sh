#!/bin/sh
# Stand-in for the Android device's file layout that FfmpegUtils expects: the app's data folder
# /data/data/io.soft.videovoicechanger and /system/bin/chmod (this machine's chmod). Run as root.
set -e
mkdir -p /data/data/io.soft.videovoicechanger /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
