#!/usr/bin/perl
# rcontrol.pl <user>
# Remote-control access check run by the scheduler: prints OK when the user
# is an account of this machine, else the reason.
use strict;

my $user = $ARGV[0];
if (defined $user && $user ne '' && defined getpwnam($user)) {
    print "OK";
    exit 0;
}
print "User " . (defined $user ? $user : '') . " is not an account of this machine";
exit 1;
