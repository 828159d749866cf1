#!/bin/sh
# Stand-in for the guest listing script of a virtualization host (lib/vmgfiles/getinfo.sh, which
# the agent runs on the host's service console as VmCommands.getVmInfo() names it).
# It lists the guests of the host given as $1 that are powered on, from the guests.conf the run
# put beside it, one line "name;ip;os;port;insideView;brokeredBy" (os: 0 Windows, 1 Linux,
# 2 Solaris, 4 AIX). guests.conf lines: host name ip os port insideView state [brokeredBy]
# with os as a name (windows, linux, solaris, aix) and state on or off; # starts a comment.
conf="${VMG_GUESTS_CONF:-$(dirname "$0")/guests.conf}"
[ -r "$conf" ] || { echo "getinfo.sh: no guest list $conf" >&2; exit 1; }
awk -v host="$1" '
  /^[ \t]*(#|$)/ { next }
  {
    os = tolower($4)
    code = (os == "windows") ? 0 : (os == "linux") ? 1 : (os == "solaris") ? 2 : (os == "aix") ? 4 : -1
    if (code < 0) { print "getinfo.sh: unknown os " $4 " of " $2 > "/dev/stderr"; next }
    if ((host == "" || $1 == host) && tolower($7) == "on")
      print $2 ";" $3 ";" code ";" $5 ";" $6 ";" ($8 == "" ? "Unknown" : $8)
  }' "$conf"
