#!/usr/bin/perl
# runner.pl <job id|job name>
# Runs one job of the job database once, with this folder as the working directory. The exit
# code is the run's: 0 done, 1 failed, 2 job not found or database error.
use strict;
use File::Basename;

chdir(dirname($0)) or die "cannot change to directory " . dirname($0) . ": $!\n";
exec('java', '-jar', 'jscheduler.jar', '/job', @ARGV) or die "cannot run java: $!\n";
